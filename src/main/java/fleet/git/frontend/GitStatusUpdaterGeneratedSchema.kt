/*
 * Holds the three attribute ids for GitStatusUpdater and builds its entity instances.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class GitStatusUpdaterGeneratedSchema(
    val messagesAttr: Long,
    val repositoryAttr: Long,
    val updatingStatusAttr: Long,
) : EntityFactory {
    /**
     * Each entity gets this schema, which gives it the attribute ids.
     */
    override fun create(eid: Int, initialized: Boolean): Entity {
        return GitStatusUpdaterGeneratedImpl(eid, initialized, this)
    }
}
