/*
 * Registers the database schema for GitRevisionDiffTabEntity and returns a factory that holds the
 * ids of its five attributes. registerSchema first records LegacyEntity and
 * GitRevisionDiffTabEntity as superclasses. For each property, it then attaches the property to an
 * attribute if one is already found, and declares all five attributes. At the end it looks each
 * attribute up again to build the schema object, so those final lookups rely on the declarations
 * having run first.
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

public object GitRevisionDiffTabEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, GitRevisionDiffTabEntity::class)
    // When no attribute is found yet for a property, the safe call skips the attach step, and the
    // declaration further down still runs for that property.
    RTfindAttribute(this, GitRevisionDiffTabEntity::repository)?.apply {
      RTaddPropertyToAttribute(this@registerSchema, this, GitRevisionDiffTabEntity::repository)
    }
    RTfindAttribute(this, GitRevisionDiffTabEntity::directory)?.apply {
      RTaddPropertyToAttribute(this@registerSchema, this, GitRevisionDiffTabEntity::directory)
    }
    RTfindAttribute(this, GitRevisionDiffTabEntity::target)?.apply {
      RTaddPropertyToAttribute(this@registerSchema, this, GitRevisionDiffTabEntity::target)
    }
    RTfindAttribute(this, GitRevisionDiffTabEntity::commit)?.apply {
      RTaddPropertyToAttribute(this@registerSchema, this, GitRevisionDiffTabEntity::commit)
    }
    RTfindAttribute(this, GitRevisionDiffTabEntity::expandedMap)?.apply {
      RTaddPropertyToAttribute(this@registerSchema, this, GitRevisionDiffTabEntity::expandedMap)
    }
    // Each name is the entity's qualified class name, a slash and the property name. The eight
    // booleans differ per property: commit, directory and target set one each, while expandedMap
    // and repository set three each.
    RTdeclareAttribute(this, GitRevisionDiffTabEntity::commit, "fleet.git.frontend.GitRevisionDiffTabEntity/commit", RTSchemaConstructor(false, true, false, false, false, false, false, false))
    RTdeclareAttribute(this, GitRevisionDiffTabEntity::directory, "fleet.git.frontend.GitRevisionDiffTabEntity/directory", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this, GitRevisionDiffTabEntity::expandedMap, "fleet.git.frontend.GitRevisionDiffTabEntity/expandedMap", RTSchemaConstructor(false, true, false, false, true, false, true, false))
    RTdeclareAttribute(this, GitRevisionDiffTabEntity::repository, "fleet.git.frontend.GitRevisionDiffTabEntity/repository", RTSchemaConstructor(false, true, false, false, false, true, true, false))
    RTdeclareAttribute(this, GitRevisionDiffTabEntity::target, "fleet.git.frontend.GitRevisionDiffTabEntity/target", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // Each non-null assertion throws NullPointerException if its attribute is still not found
    // after being declared; each found attribute is converted to Long for the schema's
    // constructor.
    return GitRevisionDiffTabEntityGeneratedSchema(
      commitAttr=RTfindAttribute(this, GitRevisionDiffTabEntity::commit)!!.toLong(),
      directoryAttr=RTfindAttribute(this, GitRevisionDiffTabEntity::directory)!!.toLong(),
      expandedMapAttr=RTfindAttribute(this, GitRevisionDiffTabEntity::expandedMap)!!.toLong(),
      repositoryAttr=RTfindAttribute(this, GitRevisionDiffTabEntity::repository)!!.toLong(),
      targetAttr=RTfindAttribute(this, GitRevisionDiffTabEntity::target)!!.toLong()
    )
  }
}
