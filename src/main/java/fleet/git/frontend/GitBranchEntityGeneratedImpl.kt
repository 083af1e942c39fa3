/*
 * Implements every branch property by reading and writing the matching attribute of the supplied
 * schema through RTget and RTset. The properties have no backing fields, so each read and write
 * goes through the entity store for this entity id.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

class GitBranchEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: GitBranchEntityGeneratedSchema) : BaseEntity(eid, GitBranchEntity::class, initialized), GitBranchEntity {
  override var repository: RepositoryEntity
    get() {
      return RTget<RepositoryEntity>(entitySchema.repositoryAttr)
    }
    set(value) {
      RTset(entitySchema.repositoryAttr, value)
    }

  /**
   * The commit is nullable, so a branch may have no commit. In that case asRef builds a symbolic
   * ref with a null target.
   */
  override var commit: GitCommitEntity?
    get() {
      return RTget<GitCommitEntity?>(entitySchema.commitAttr)
    }
    set(commit) {
      RTset(entitySchema.commitAttr, commit)
    }

  override var local: Boolean
    get() {
      return RTget<Boolean>(entitySchema.localAttr)
    }
    set(value) {
      RTset(entitySchema.localAttr, value)
    }

  /**
   * The refname is the indexed attribute, so writes here also affect lookups by refname.
   */
  override var refname: String
    get() {
      return RTget<String>(entitySchema.refnameAttr)
    }
    set(value) {
      RTset(entitySchema.refnameAttr, value)
    }

  /**
   * The remote is also nullable.
   */
  override var remote: GitRemoteBranch?
    get() {
      return RTget<GitRemoteBranch?>(entitySchema.remoteAttr)
    }
    set(value) {
      RTset(entitySchema.remoteAttr, value)
    }
}
