/*
 * Backs the popup entity with database storage: each getter reads, and each setter writes, the
 * value under an attribute id from the shared schema object, so neither property has a backing
 * field.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

class GitConflictMarkResolvedPopupGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: GitConflictMarkResolvedPopupGeneratedSchema,
) : BaseEntity(eid, GitConflictMarkResolvedPopup::class, initialized), GitConflictMarkResolvedPopup {
  /**
   * The attribute is declared non-optional, so the stored value is cast directly.
   */
  override var closed: Boolean
    get() = (this as Entity).RTget(entitySchema.closedAttr) as Boolean
    set(value) {
      (this as Entity).RTset(entitySchema.closedAttr, value)
    }
  override var conflict: GitConflictDiffEntity
    get() = (this as Entity).RTget(entitySchema.conflictAttr) as GitConflictDiffEntity
    set(value) {
      (this as Entity).RTset(entitySchema.conflictAttr, value)
    }
}
