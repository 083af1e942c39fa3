/*
 * Holds the two attribute ids and acts as the factory, so every created instance shares this
 * schema.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class GitConflictMarkResolvedPopupGeneratedSchema(
  val closedAttr: Long,
  val conflictAttr: Long,
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity =
      GitConflictMarkResolvedPopupGeneratedImpl(eid, initialized, this)
}
