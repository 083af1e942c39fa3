package fleet.git.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

// GENERATED IMPLEMENTATION BY RHIZOMEDB TOOLKIT. DO NOT MODIFY THIS CODE

object GitTerminalPreprocessorGeneratedRegistrar : SchemaRegistrar {
  /**
   * Registers the supertypes only; there are no attributes to declare.
   */
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // Both supertypes are declared; the returned schema is the factory that creates instances of
    // this type.
    this.RTsuperclass(LegacyEntity::class)
    this.RTsuperclass(GitTerminalPreprocessor::class)
    return GitTerminalPreprocessorGeneratedSchema()
  }
}
