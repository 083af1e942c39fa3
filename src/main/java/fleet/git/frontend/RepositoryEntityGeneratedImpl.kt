/*
 * Backs the repository entity's eight properties with database attributes whose ids are kept by
 * the schema object. Reads and writes go straight through to the store, so two reads in a row can
 * differ if another change lands between them.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.api.FileAddress
import fleet.git.common.GitRemote
import fleet.git.protocol.VcsAuthor

// GENERATED IMPLEMENTATION BY RHIZOMEDB TOOLKIT. DO NOT MODIFY THIS CODE

/**
 * Every property reads and writes its attribute through RTget/RTset; nothing is cached here.
 */
@Suppress("UNCHECKED_CAST")
class RepositoryEntityGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: RepositoryEntityGeneratedSchema,
) : BaseEntity(eid, RepositoryEntity::class, initialized), RepositoryEntity {
  override var authors: fleet.util.bifurcan.Set<VcsAuthor>
    get() = RTget(this, entitySchema.authorsAttr) as fleet.util.bifurcan.Set<VcsAuthor>
    set(value) { RTset(this, entitySchema.authorsAttr, value) }
  /**
   * The cast is to a non-null Boolean, so a stored null throws here rather than reading as false.
   */
  override var belongsToAWorkspaceRoot: Boolean
    get() = RTget(this, entitySchema.belongsToAWorkspaceRootAttr) as Boolean
    set(value) { RTset(this, entitySchema.belongsToAWorkspaceRootAttr, value) }
  override var dotGitPath: FileAddress
    get() = RTget(this, entitySchema.dotGitPathAttr) as FileAddress
    set(value) { RTset(this, entitySchema.dotGitPathAttr, value) }
  /**
   * The nullable cast lets an unset user come back as null.
   */
  override var gitUser: VcsAuthor?
    get() = RTget(this, entitySchema.gitUserAttr) as VcsAuthor?
    set(value) { RTset(this, entitySchema.gitUserAttr, value) }
  /**
   * The stored value is the referenced GitRefEntity, so reassigning head points at another ref
   * entity instead of changing the old one.
   */
  override var head: GitRefEntity
    get() = RTget(this, entitySchema.headAttr) as GitRefEntity
    set(value) { RTset(this, entitySchema.headAttr, value) }
  /**
   * Nullable like gitUser; null means no operation is in progress.
   */
  override var inProgressOperation: InProgressOperation?
    get() = RTget(this, entitySchema.inProgressOperationAttr) as InProgressOperation?
    set(value) { RTset(this, entitySchema.inProgressOperationAttr, value) }
  override var remotes: List<GitRemote>
    get() = RTget(this, entitySchema.remotesAttr) as List<GitRemote>
    set(value) { RTset(this, entitySchema.remotesAttr, value) }
  override var worktree: FileAddress
    get() = RTget(this, entitySchema.worktreeAttr) as FileAddress
    set(value) { RTset(this, entitySchema.worktreeAttr, value) }
}
