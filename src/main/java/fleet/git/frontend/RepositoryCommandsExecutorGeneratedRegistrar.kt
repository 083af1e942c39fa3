/*
 * Registers the executor entity's schema with the database and returns the schema object, which
 * then serves as the factory for its instances. Its four attributes are declared under fixed
 * names, and the ids they receive become the fields through which the generated properties read
 * and write.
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

object RepositoryCommandsExecutorGeneratedRegistrar : SchemaRegistrar {
  /**
   * Registers the supertypes, binds attributes that already exist, declares the rest and returns
   * the factory holding the attribute ids.
   */
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // LegacyEntity and the executor interface become the supertypes of the registered type.
    this.RTsuperclass(LegacyEntity::class)
    this.RTsuperclass(RepositoryCommandsExecutor::class)
    // RTfindAttribute gives null for an attribute that is not declared yet, and then the binding
    // is skipped. Binding an existing attribute lets this property share it instead of getting a
    // second one.
    RTfindAttribute(RepositoryCommandsExecutor::commands)?.let { RTaddPropertyToAttribute(it, RepositoryCommandsExecutor::commands) }
    RTfindAttribute(RepositoryCommandsExecutor::locks)?.let { RTaddPropertyToAttribute(it, RepositoryCommandsExecutor::locks) }
    RTfindAttribute(RepositoryCommandsExecutor::progress)?.let { RTaddPropertyToAttribute(it, RepositoryCommandsExecutor::progress) }
    RTfindAttribute(RepositoryCommandsExecutor::repository)?.let { RTaddPropertyToAttribute(it, RepositoryCommandsExecutor::repository) }
    // The string is the attribute's stored name, so renaming it separates the attribute from data
    // already kept under the old name. Commands, locks and progress set only the seventh flag:
    // required, and neither a reference nor unique.
    this.RTdeclareAttribute(RepositoryCommandsExecutor::commands, "fleet.git.frontend.RepositoryCommandsExecutor/commands", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    this.RTdeclareAttribute(RepositoryCommandsExecutor::locks, "fleet.git.frontend.RepositoryCommandsExecutor/locks", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    this.RTdeclareAttribute(RepositoryCommandsExecutor::progress, "fleet.git.frontend.RepositoryCommandsExecutor/progress", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // One executor per repository (unique), deleted with it (sixth flag).
    this.RTdeclareAttribute(RepositoryCommandsExecutor::repository, "fleet.git.frontend.RepositoryCommandsExecutor/repository", RTSchemaConstructor(false, true, false, true, false, true, true, false))
    // All four attributes are declared above, so each lookup should succeed. The !! makes a
    // missing one fail at registration instead of producing a schema with a null id.
    return RepositoryCommandsExecutorGeneratedSchema(
      commandsAttr = RTfindAttribute(RepositoryCommandsExecutor::commands)!!.toLong(),
      locksAttr = RTfindAttribute(RepositoryCommandsExecutor::locks)!!.toLong(),
      progressAttr = RTfindAttribute(RepositoryCommandsExecutor::progress)!!.toLong(),
      repositoryAttr = RTfindAttribute(RepositoryCommandsExecutor::repository)!!.toLong()
    )
  }
}
