/*
 * Stores the shown and window attribute ids and creates GitBranchSelectorEntityGeneratedImpl
 * instances that read through them.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class GitBranchSelectorEntityGeneratedSchema(
  public val shownAttr: Long,
  public val windowAttr: Long,
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity {
    return GitBranchSelectorEntityGeneratedImpl(eid, initialized, this)
  }
}
