/*
 * Holds the six attribute ids resolved at registration and acts as the EntityFactory, passing
 * itself to every entity it creates so their accessors read those ids.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class GitCommitEntityGeneratedSchema(
  val repositoryAttr: Long,
  val idAttr: Long,
  val metaAttr: Long,
  val parentCommitIdsAttr: Long,
  val parentsLoadedAttr: Long,
  val shortAttr: Long,
) : EntityFactory {

  override fun create(eid: Int, initialized: Boolean): Entity {
    return GitCommitEntityGeneratedImpl(eid, initialized, entitySchema = this)
  }
}
