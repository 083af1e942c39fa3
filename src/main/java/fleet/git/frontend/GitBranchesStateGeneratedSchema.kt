/*
 * Holds the three attribute ids and serves as the factory for entity instances.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class GitBranchesStateGeneratedSchema(
  public val branchesAttr: Long,
  public val refnameToIndexAttr: Long,
  public val repositoryAttr: Long,
) : EntityFactory {
  /**
   * Passes itself so each instance can reach the attribute ids.
   */
  public override fun create(eid: Int, initialized: Boolean): Entity = GitBranchesStateGeneratedImpl(eid, initialized, this)
}
