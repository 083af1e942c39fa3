/*
 * Holds the eight resolved attribute ids and acts as the entity factory: create wraps each entity
 * id in an Impl object that reads its attributes through this schema.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class GitCommitListEntityGeneratedSchema(
  val authorFilterAttr: Long,
  val commitHintAttr: Long,
  val loadingCommitsAttr: Long,
  val pathFilterAttr: Long,
  val presentationAttr: Long,
  val refAttr: Long,
  val repositoryAttr: Long,
  val textFilterAttr: Long,
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity = GitCommitListEntityGeneratedImpl(eid, initialized, this)
}
