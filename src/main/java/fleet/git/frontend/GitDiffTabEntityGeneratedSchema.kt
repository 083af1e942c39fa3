/*
 * Holds the two attribute ids and serves as the factory that builds entity objects bound to this
 * schema.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class GitDiffTabEntityGeneratedSchema(public val deltaFocusedElementAttr: Long, public val expandedMapAttr: Long) : EntityFactory {
  public override fun create(eid: Int, initialized: Boolean): Entity = GitDiffTabEntityGeneratedImpl(eid, initialized, this)
}
