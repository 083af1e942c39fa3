/*
 * Holds the numeric attribute ids resolved at registration and acts as the entity factory,
 * building each entity from its eid, its initialized flag and this schema.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class FileStatusEntityGeneratedSchema(
  public val addressAttr: Long,
  public val gitStagedAttr: Long,
  public val gitUnstagedAttr: Long,
  public val oldAddressAttr: Long,
  public val pendingRequestAttr: Long,
  public val repoAttr: Long,
  public val speculativeStagedAttr: Long,
  public val speculativeUnstagedAttr: Long
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity = FileStatusEntityGeneratedImpl(eid, initialized, this)
}
