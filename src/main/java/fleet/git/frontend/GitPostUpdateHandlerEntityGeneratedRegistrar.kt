/*
 * Builds the database schema for the handler entity. It declares the supertypes, binds the
 * provider property to its attribute, and returns a schema object that carries that attribute's id
 * for the implementation to use.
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

object GitPostUpdateHandlerEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(GitPostUpdateHandlerEntity::class)
    val providerAttribute = RTfindAttribute(GitPostUpdateHandlerEntity::provider)
    // If the attribute already exists, the property is attached to it as well.
    if (providerAttribute != null) {
      RTaddPropertyToAttribute(providerAttribute, GitPostUpdateHandlerEntity::provider)
    }
    // The attribute is keyed by a fully qualified name, and the RTSchemaConstructor flags are
    // passed positionally with only the seventh set to true.
    RTdeclareAttribute(GitPostUpdateHandlerEntity::provider, "fleet.git.frontend.GitPostUpdateHandlerEntity/provider", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // The lookup must succeed after the declaration or the !! throws, and its id is converted with
    // toLong for the schema.
    return GitPostUpdateHandlerEntityGeneratedSchema(RTfindAttribute(GitPostUpdateHandlerEntity::provider)!!.toLong())
  }
}
