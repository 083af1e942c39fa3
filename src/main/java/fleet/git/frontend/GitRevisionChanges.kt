package fleet.git.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.api.FileAddress
import fleet.diff.SideBySideDiff

/**
 * Struct for the editor representing info about changes for the revision
 * @property directory directory to show changes for
 */
interface GitRevisionChanges : LegacyEntity {
  /**
   * Directory whose changes are shown for the target revision.
   */
  var directory: FileAddress
  var target: GitDiffTarget
  var loaded: Boolean
  var changes: List<GitCommitDelta>
  /**
   * Per file, the two diff sides plus their computed side-by-side diff; a side is null where the
   * file does not exist, the diff is null unless both sides exist.
   */
  var contents: Map<FileAddress, Triple<DiffEditorWithRevision?, DiffEditorWithRevision?, SideBySideDiff?>>

  /**
   * Removed together with its repository.
   */
  @CascadeDeleteBy
  var repository: RepositoryEntity
}
