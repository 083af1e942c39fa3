/*
 * Registers the GitDiffTabEntity schema and returns the factory that creates its entity objects.
 * registerSchema names the supertypes, links each property to any attribute already found for it,
 * declares both attributes by property and string key, then looks both up again to build the
 * schema from their ids.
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

public object GitDiffTabEntityGeneratedRegistrar : SchemaRegistrar {
  public override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(GitDiffTabEntity::class)
    // A property is linked only when an attribute is already found for it; a null lookup skips the
    // link.
    run {
      val property = GitDiffTabEntity::expandedMap
      val propertyAttribute = RTfindAttribute(property)
      if (propertyAttribute != null) RTaddPropertyToAttribute(propertyAttribute, property)
    }
    run {
      val property = GitDiffTabEntity::deltaFocusedElement
      val propertyAttribute = RTfindAttribute(property)
      if (propertyAttribute != null) RTaddPropertyToAttribute(propertyAttribute, property)
    }
    RTdeclareAttribute(GitDiffTabEntity::deltaFocusedElement, "fleet.git.frontend.GitDiffTabEntity/deltaFocusedElement", RTSchemaConstructor(false, true, false, false, true, false, false, false))
    RTdeclareAttribute(GitDiffTabEntity::expandedMap, "fleet.git.frontend.GitDiffTabEntity/expandedMap", RTSchemaConstructor(false, true, false, false, true, false, true, false))
    // These lookups come after the declarations above; the !! throws if either attribute is still
    // missing, and the argument order must match the schema constructor.
    return GitDiffTabEntityGeneratedSchema(RTfindAttribute(GitDiffTabEntity::deltaFocusedElement)!!.toLong(),
                                           RTfindAttribute(GitDiffTabEntity::expandedMap)!!.toLong())
  }
}
