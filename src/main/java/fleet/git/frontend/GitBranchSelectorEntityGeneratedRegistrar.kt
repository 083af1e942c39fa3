/*
 * Registers the GitBranchSelectorEntity schema. It records the supertypes LegacyEntity and
 * GitBranchSelectorEntity, attaches each property to its attribute if that attribute is already
 * present, and declares shown and window under qualified names. It then resolves both attribute
 * ids into a GitBranchSelectorEntityGeneratedSchema, which acts as the factory.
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
import fleet.frontend.layout.WindowEntity

public object GitBranchSelectorEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(SchemaBuilder@this, LegacyEntity::class)
    RTsuperclass(SchemaBuilder@this, GitBranchSelectorEntity::class)
    // When RTfindAttribute returns null, ?.let skips attaching the property.
    RTfindAttribute(SchemaBuilder@this, GitBranchSelectorEntity::window)?.let { RTaddPropertyToAttribute(SchemaBuilder@this, it, GitBranchSelectorEntity::window) }
    RTfindAttribute(SchemaBuilder@this, GitBranchSelectorEntity::shown)?.let { RTaddPropertyToAttribute(SchemaBuilder@this, it, GitBranchSelectorEntity::shown) }
    RTdeclareAttribute<kotlin.Boolean>(SchemaBuilder@this, GitBranchSelectorEntity::shown, "fleet.git.frontend.GitBranchSelectorEntity/shown", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // The flag set for window differs from the one for shown only in the second position.
    RTdeclareAttribute<WindowEntity>(SchemaBuilder@this, GitBranchSelectorEntity::window, "fleet.git.frontend.GitBranchSelectorEntity/window", RTSchemaConstructor(false, true, false, false, false, false, true, false))
    // The declarations above must come before these lookups, because !! throws on a null
    // attribute. The ids are widened to Long for the schema.
    return GitBranchSelectorEntityGeneratedSchema(
      shownAttr = RTfindAttribute(SchemaBuilder@this, GitBranchSelectorEntity::shown)!!.toLong(),
      windowAttr = RTfindAttribute(SchemaBuilder@this, GitBranchSelectorEntity::window)!!.toLong()
    )
  }
}
