/*
 * Implements GitBranchesState by backing each property with an attribute from the supplied schema.
 * Every getter reads through RTget and every setter writes through RTset, so the properties have
 * no backing fields. The object itself stores only the entity id, the initialized flag and the
 * schema.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.git.protocol.VcsBranch

class GitBranchesStateGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: GitBranchesStateGeneratedSchema) : BaseEntity(eid, GitBranchesState::class, initialized), GitBranchesState {
      override var branches: kotlin.collections.List<VcsBranch>
      get() = RTget(this, entitySchema.branchesAttr)
      set(value) = RTset(this, entitySchema.branchesAttr, value)

      override var refnameToIndex: kotlin.collections.Map<kotlin.String, kotlin.Int?>
      get() = RTget(this, entitySchema.refnameToIndexAttr)
      set(value) = RTset(this, entitySchema.refnameToIndexAttr, value)

      override var repository: RepositoryEntity
      get() = RTget(this, entitySchema.repositoryAttr)
      set(value) = RTset(this, entitySchema.repositoryAttr, value)
}
