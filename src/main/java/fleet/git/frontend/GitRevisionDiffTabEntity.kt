package fleet.git.frontend

import com.jetbrains.rhizomedb.CascadeDelete
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity

import fleet.api.FileAddress
import fleet.diff.frontend.ExpandedMap

public interface GitRevisionDiffTabEntity : LegacyEntity {
  @CascadeDeleteBy
  public var repository: RepositoryEntity

  public var directory: FileAddress

  public var target: GitDiffTarget

  /**
   * Nullable: a tab may exist with no commit.
   */
  public var commit: GitCommitEntity?

  @CascadeDelete
  public var expandedMap: ExpandedMap
}
