package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

// GENERATED IMPLEMENTATION BY RHIZOMEDB TOOLKIT. DO NOT MODIFY THIS CODE

class RepositoryCommandsExecutorGeneratedSchema(
  val commandsAttr: Long,
  val locksAttr: Long,
  val progressAttr: Long,
  val repositoryAttr: Long
) : EntityFactory {
  /**
   * Each entity id gets an implementation bound to this schema's attribute ids.
   */
  override fun create(eid: Int, initialized: Boolean): Entity {
    // The factory passes itself, so the entity reads its attributes through these ids.
    return RepositoryCommandsExecutorGeneratedImpl(eid, initialized, this)
  }
}
