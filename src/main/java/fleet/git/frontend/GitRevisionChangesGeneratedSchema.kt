/*
 * Holds the attribute ids that the registrar produced, and as the entity factory builds
 * GitRevisionChangesGeneratedImpl objects that carry this schema, so their properties can read
 * those ids.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class GitRevisionChangesGeneratedSchema(
  public val changesAttr: Long,
  public val contentsAttr: Long,
  public val directoryAttr: Long,
  public val loadedAttr: Long,
  public val repositoryAttr: Long,
  public val targetAttr: Long,
) : EntityFactory {
  public override fun create(eid: Int, initialized: Boolean): Entity =
      GitRevisionChangesGeneratedImpl(eid = eid, initialized = initialized, entitySchema = this)
}
