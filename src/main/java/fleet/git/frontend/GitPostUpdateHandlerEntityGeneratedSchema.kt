/*
 * Acts as the entity factory, creating implementation instances that share this schema's provider
 * attribute id.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class GitPostUpdateHandlerEntityGeneratedSchema(val providerAttr: Long) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity = GitPostUpdateHandlerEntityGeneratedImpl(eid, initialized, this)
}
