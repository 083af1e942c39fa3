package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.git.protocol.GitRef

// GENERATED IMPLEMENTATION BY RHIZOMEDB TOOLKIT. DO NOT MODIFY THIS CODE

class GitRefEntityGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: GitRefEntityGeneratedSchema,
) : BaseEntity(eid, GitRefEntity::class, initialized), GitRefEntity {
  /**
   * The getter casts the stored attribute value; an unset or foreign value fails with
   * ClassCastException rather than returning null.
   */
  override var repository: RepositoryEntity
    get() {
      return RTget(this, entitySchema.repositoryAttr) as RepositoryEntity
    }
    set(_value) {
      RTset(this, entitySchema.repositoryAttr, _value)
    }

  // A ref is always a branch or a commit; a plain GitRefEntity has none of these.
  override fun commit(): GitCommitEntity? = throw UnsupportedOperationException("GitRefEntity is abstract")
  override fun presentable(): String = throw UnsupportedOperationException("GitRefEntity is abstract")
  override fun asRef(): GitRef = throw UnsupportedOperationException("GitRefEntity is abstract")
}
