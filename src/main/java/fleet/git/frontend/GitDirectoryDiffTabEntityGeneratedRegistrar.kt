/*
 * Builds the rhizomedb schema for GitDirectoryDiffTabEntity and returns a factory that carries its
 * attribute ids. registerSchema first records LegacyEntity and GitDirectoryDiffTabEntity as
 * superclasses. It then links any attribute lookups that are already present to the four
 * properties, declares all four attributes under qualified names, and resolves them again. The
 * order matters: the final lookups come after the declarations, and their ids become the Long
 * fields of GitDirectoryDiffTabEntityGeneratedSchema.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

object GitDirectoryDiffTabEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, GitDirectoryDiffTabEntity::class)
    // Before declaration, a lookup may yield null. In that case this step skips attaching the
    // property, and the same null check repeats for tooltip, directory and target.
    val repositoryAttr = RTfindAttribute(this, GitDirectoryDiffTabEntity::repository)
    if (repositoryAttr != null) {
      RTaddPropertyToAttribute(this, repositoryAttr, GitDirectoryDiffTabEntity::repository)
    }
    val tooltipAttr = RTfindAttribute(this, GitDirectoryDiffTabEntity::tooltip)
    if (tooltipAttr != null) {
      RTaddPropertyToAttribute(this, tooltipAttr, GitDirectoryDiffTabEntity::tooltip)
    }
    val directoryAttr = RTfindAttribute(this, GitDirectoryDiffTabEntity::directory)
    if (directoryAttr != null) {
      RTaddPropertyToAttribute(this, directoryAttr, GitDirectoryDiffTabEntity::directory)
    }
    val targetAttr = RTfindAttribute(this, GitDirectoryDiffTabEntity::target)
    if (targetAttr != null) {
      RTaddPropertyToAttribute(this, targetAttr, GitDirectoryDiffTabEntity::target)
    }
    // Each name is the entity's qualified class name, a slash and the property name. Repository's
    // constructor flags differ from the other three in the second and sixth positions.
    RTdeclareAttribute(this, GitDirectoryDiffTabEntity::directory, "fleet.git.frontend.GitDirectoryDiffTabEntity/directory", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, GitDirectoryDiffTabEntity::repository, "fleet.git.frontend.GitDirectoryDiffTabEntity/repository", RTSchemaConstructor(false, true, false, false, false, true, true, false))
    RTdeclareAttribute(this, GitDirectoryDiffTabEntity::target, "fleet.git.frontend.GitDirectoryDiffTabEntity/target", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, GitDirectoryDiffTabEntity::tooltip, "fleet.git.frontend.GitDirectoryDiffTabEntity/tooltip", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // These lookups follow the declarations above. Each result is forced non-null with !!, so a
    // missing attribute throws here rather than producing a schema with a bad id.
    return GitDirectoryDiffTabEntityGeneratedSchema(
      directoryAttr = RTfindAttribute(this, GitDirectoryDiffTabEntity::directory)!!.toLong(),
      repositoryAttr = RTfindAttribute(this, GitDirectoryDiffTabEntity::repository)!!.toLong(),
      targetAttr = RTfindAttribute(this, GitDirectoryDiffTabEntity::target)!!.toLong(),
      tooltipAttr = RTfindAttribute(this, GitDirectoryDiffTabEntity::tooltip)!!.toLong(),
    )
  }
}
