/*
 * Turns an entity id and initialized flag into a VcsContentEntityGeneratedImpl, handing it this
 * holder of the five attribute ids from registration.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

internal class VcsContentEntityGeneratedSchema(
  val documentAttr: Long,
  val repositoryAttr: Long,
  val revisionAttr: Long,
  val vcsDocumentAttr: Long,
  val vcsLineEndingAttr: Long,
) : EntityFactory {
  override fun create(
    eid: Int,
    initialized: Boolean,
  ): Entity {
    return VcsContentEntityGeneratedImpl(eid, initialized, this)
  }
}
