/*
 * Stores the registrar's four resolved attribute ids and creates entity implementations that
 * receive the id, initialized flag and this schema.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class GitDirectoryDiffTabEntityGeneratedSchema(
  val directoryAttr: Long,
  val repositoryAttr: Long,
  val targetAttr: Long,
  val tooltipAttr: Long,
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity =
    GitDirectoryDiffTabEntityGeneratedImpl(eid, initialized, this)
}
