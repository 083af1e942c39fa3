/*
 * Implements the directory diff tab entity by backing each property with an attribute taken from
 * the supplied schema. Each getter reads through RTget and casts the result to the declared type,
 * and each setter writes through RTset, so the schema decides which stored attribute every
 * property maps to.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.api.FileAddress

class GitDirectoryDiffTabEntityGeneratedImpl public constructor(
    eid: Int,
    initialized: Boolean,
    entitySchema: GitDirectoryDiffTabEntityGeneratedSchema,
) : BaseEntity(eid, GitDirectoryDiffTabEntity::class, initialized), GitDirectoryDiffTabEntity {
    /**
     * Every accessor resolves its attribute through this schema; only code inside this class can
     * replace it.
     */
    var entitySchema: GitDirectoryDiffTabEntityGeneratedSchema = entitySchema
        private set

    override var directory: FileAddress
        get() {
            // The cast throws if the stored value is null or of another type.
            return RTget(entitySchema.directoryAttr) as FileAddress
        }
        set(address) {
            RTset(entitySchema.directoryAttr, address)
        }

    override var repository: RepositoryEntity
        get() {
            return RTget(entitySchema.repositoryAttr) as RepositoryEntity
        }
        set(repository) {
            RTset(entitySchema.repositoryAttr, repository)
        }

    override var target: GitDiffTarget
        get() {
            return RTget(entitySchema.targetAttr) as GitDiffTarget
        }
        set(diffTarget) {
            RTset(entitySchema.targetAttr, diffTarget)
        }

    override var tooltip: String
        get() {
            return RTget(entitySchema.tooltipAttr) as String
        }
        set(string) {
            RTset(entitySchema.tooltipAttr, string)
        }
}
