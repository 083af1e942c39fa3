/*
 * Holds the resolved attribute ids for blame entities and acts as their factory, passing itself to
 * each new entity so its property accessors can find their attributes.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class GitBlameEntityGeneratedSchema internal constructor(
val documentAttr: Long,
val blameAttr: Long,
val commitOidAttr: Long,
val fileAddressAttr: Long,
val heatMapAttr: Long,
val loadedAttr: Long,
val originalBlameAttr: Long,
val repositoryAttr: Long) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity {
    return GitBlameEntityGeneratedImpl(eid, initialized, this);
  }
}
