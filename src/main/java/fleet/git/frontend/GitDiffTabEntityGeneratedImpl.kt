/*
 * Backs the two GitDiffTabEntity properties with database attributes: each getter reads through
 * RTget and casts the result, and each setter writes through RTset, using the attribute ids held
 * in the schema passed to the constructor.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.diff.frontend.ExpandedMap
import fleet.diff.frontend.GitDiffDeltaFocusElement

public class GitDiffTabEntityGeneratedImpl(eid: Int, initialized: Boolean, public val entitySchema: GitDiffTabEntityGeneratedSchema) : BaseEntity(eid, GitDiffTabEntity::class, initialized), GitDiffTabEntity {
  public override var deltaFocusedElement: GitDiffDeltaFocusElement?
    get() = RTget(entitySchema.deltaFocusedElementAttr) as GitDiffDeltaFocusElement?
    set(value) {
      RTset(entitySchema.deltaFocusedElementAttr, value)
    }
  /**
   * Unlike deltaFocusedElement, this cast is to a non-null type, so reading a null value throws.
   */
  public override var expandedMap: ExpandedMap
    get() = RTget(entitySchema.expandedMapAttr) as ExpandedMap
    set(value) {
      RTset(entitySchema.expandedMapAttr, value)
    }
}
