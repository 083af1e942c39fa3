/*
 * Registers the DiffIgnoredLinesForTrimProvider entity type by declaring its runtime supertypes
 * and returning its generated schema as the entity factory.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

import fleet.frontend.editor.actions.IgnoredLinesForTrimProvider

object DiffIgnoredLinesForTrimProviderGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // Three supertypes are declared: LegacyEntity, IgnoredLinesForTrimProvider, then the provider
    // interface itself.
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(IgnoredLinesForTrimProvider::class)
    RTsuperclass(DiffIgnoredLinesForTrimProvider::class)
    // Returned only after all supertypes are declared; unlike DiffEditorMarkupGeneratedSchema,
    // this schema takes no attribute ids.
    return DiffIgnoredLinesForTrimProviderGeneratedSchema()
  }
}
