/*
 * Holds the numeric attribute ids for ConflictEntity's three properties, and builds a
 * ConflictEntityGeneratedImpl bound to this schema for each entity id.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class ConflictEntityGeneratedSchema(
  addressAttr: Long,
  repositoryAttr: Long,
  sidesAttr: Long
) : EntityFactory {
  /**
   * The setters are private, so outside code cannot change the ids after the registrar constructs
   * the schema.
   */
  var addressAttr: Long = addressAttr
    private set
  var repositoryAttr: Long = repositoryAttr
    private set
  var sidesAttr: Long = sidesAttr
    private set

  override fun create(eid: Int, initialized: Boolean): Entity {
    return ConflictEntityGeneratedImpl(eid = eid, initialized = initialized, entitySchema = this)
  }
}
