/*
 * Holds the five attribute ids from the registrar and serves as its EntityFactory.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class GitRevisionDiffTabEntityGeneratedSchema(
  public val commitAttr: Long,
  public val directoryAttr: Long,
  public val expandedMapAttr: Long,
  public val repositoryAttr: Long,
  public val targetAttr: Long,
) : EntityFactory {
  /**
   * Passes itself so each entity it creates can reach these attribute ids.
   */
  override fun create(eid: Int, initialized: Boolean): Entity = GitRevisionDiffTabEntityGeneratedImpl(eid, initialized, this)
}
