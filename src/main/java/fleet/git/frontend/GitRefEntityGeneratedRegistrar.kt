/*
 * Registers the GitRefEntity schema by declaring its supertypes and binding the repository
 * property to an attribute. It returns a schema object that holds that attribute's id and creates
 * entity instances.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

// GENERATED IMPLEMENTATION BY RHIZOMEDB TOOLKIT. DO NOT MODIFY THIS CODE

object GitRefEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    this.RTsuperclass(LegacyEntity::class)
    this.RTsuperclass(GitRefEntity::class)
    // If an attribute for repository is already declared, the property is attached to it before
    // the declaration below.
    RTfindAttribute(GitRefEntity::repository).let { existingAttr ->
      if (existingAttr != null) {
        RTaddPropertyToAttribute(existingAttr, GitRefEntity::repository)
      }
    }

    run {
      this.RTdeclareAttribute(GitRefEntity::repository, "fleet.git.frontend.GitRefEntity/repository", RTSchemaConstructor(false, true, false, false, false, true, true, false))
    }

    // The !! relies on the declaration above having registered the attribute; its id is widened to
    // Long for the schema.
    return GitRefEntityGeneratedSchema(RTfindAttribute(GitRefEntity::repository)!!.toLong())
  }
}
