/*
 * Registers the database schema for GitStatusUpdater entities and returns the factory that builds
 * them. It names the superclasses and links any already-known attributes to their properties. It
 * then declares the three attributes under qualified names and reads their ids back into a
 * GitStatusUpdaterGeneratedSchema.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.RetractableEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

object GitStatusUpdaterGeneratedRegistrar : SchemaRegistrar {
    override fun SchemaBuilder.registerSchema(): EntityFactory {
        RTsuperclass(RetractableEntity::class)
        RTsuperclass(LegacyEntity::class)
        RTsuperclass(GitStatusUpdater::class)
        // A null lookup means the attribute is not yet known, so linking is skipped.
        RTfindAttribute(GitStatusUpdater::repository)?.let { RTaddPropertyToAttribute(it, GitStatusUpdater::repository) }
        RTfindAttribute(GitStatusUpdater::updatingStatus)?.let { RTaddPropertyToAttribute(it, GitStatusUpdater::updatingStatus) }
        RTfindAttribute(GitStatusUpdater::messages)?.let { RTaddPropertyToAttribute(it, GitStatusUpdater::messages) }
        RTdeclareAttribute(GitStatusUpdater::messages, "fleet.git.frontend.GitStatusUpdater/messages", RTSchemaConstructor(false, false, false, false, false, false, true, false))
        // The repository attribute's constructor flags differ from those of the other two
        // attributes in the second and fourth positions.
        RTdeclareAttribute(GitStatusUpdater::repository, "fleet.git.frontend.GitStatusUpdater/repository", RTSchemaConstructor(false, true, false, true, false, false, true, false))
        RTdeclareAttribute(GitStatusUpdater::updatingStatus, "fleet.git.frontend.GitStatusUpdater/updatingStatus", RTSchemaConstructor(false, false, false, false, false, false, true, false))
        // These lookups run after the declarations, so the non-null assertions expect each id to
        // exist. The ids are passed in messages, repository, updatingStatus order to match the
        // constructor.
        return GitStatusUpdaterGeneratedSchema(
            RTfindAttribute(GitStatusUpdater::messages)!!.toLong(),
            RTfindAttribute(GitStatusUpdater::repository)!!.toLong(),
            RTfindAttribute(GitStatusUpdater::updatingStatus)!!.toLong()
        )
    }
}
