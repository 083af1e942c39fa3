/*
 * Backs each GitStatusUpdater property with a database attribute. Getters read it through RTget
 * and cast the result; setters write it through RTset. The attribute ids come from the schema
 * object passed in at construction.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.git.protocol.ProtocolStatus
import kotlinx.coroutines.channels.Channel

/**
 * Reads and writes the three GitStatusUpdater attributes by the ids held in the schema.
 */
@Suppress("UNCHECKED_CAST")
class GitStatusUpdaterGeneratedImpl(
    eid: Int,
    initialized: Boolean,
    val entitySchema: GitStatusUpdaterGeneratedSchema,
) : BaseEntity(eid, GitStatusUpdater::class, initialized), GitStatusUpdater {
    /**
     * The cast is unchecked, so the stored value must already be a Channel of ProtocolStatus; the
     * Suppress annotation covers this warning.
     */
    override var messages: Channel<ProtocolStatus>
        get() = RTget(this, entitySchema.messagesAttr) as Channel<ProtocolStatus>
        set(value) { RTset(this, entitySchema.messagesAttr, value) }

    override var repository: RepositoryEntity
        get() = RTget(this, entitySchema.repositoryAttr) as RepositoryEntity
        set(value) { RTset(this, entitySchema.repositoryAttr, value) }

    override var updatingStatus: Boolean
        get() = RTget(this, entitySchema.updatingStatusAttr) as Boolean
        set(value) { RTset(this, entitySchema.updatingStatusAttr, value) }
}
