/*
 * Holds the attribute ids resolved by GitBranchEntityGeneratedRegistrar and serves as the factory
 * for branch entities.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class GitBranchEntityGeneratedSchema(
  public val repositoryAttr: Long,
  public val commitAttr: Long,
  public val localAttr: Long,
  public val refnameAttr: Long,
  public val remoteAttr: Long,
) : EntityFactory {
  /**
   * Hands itself to each new entity together with eid and the initialized flag.
   */
  override fun create(eid: Int, initialized: Boolean): Entity {
    return GitBranchEntityGeneratedImpl(eid, initialized, this)
  }
}
