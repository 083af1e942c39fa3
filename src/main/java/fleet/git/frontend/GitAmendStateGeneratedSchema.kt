/*
 * Holds the three attribute ids and creates a GitAmendStateGeneratedImpl per entity id, passing
 * itself so each instance can reach those ids.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class GitAmendStateGeneratedSchema(val changesAttr: Long, val isLoadedAttr: Long, val repositoryAttr: Long) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity {
    return GitAmendStateGeneratedImpl(eid, initialized, this)
  }
}
