/*
 * Builds the popup entity's schema in order: it links the entity to its supertypes, attaches each
 * property to its attribute if that attribute already exists, declares the closed and conflict
 * attributes, then looks both up again and passes their ids to the schema object that serves as
 * the entity factory.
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

object GitConflictMarkResolvedPopupGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(GitConflictMarkResolvedPopup::class)
    // The lookup is nullable, so a property is attached only when its attribute already exists at
    // this point.
    RTfindAttribute(GitConflictMarkResolvedPopup::conflict)?.let { attribute ->
      this@registerSchema.RTaddPropertyToAttribute(attribute, GitConflictMarkResolvedPopup::conflict)
    }
    RTfindAttribute(GitConflictMarkResolvedPopup::closed)?.let { attribute ->
      this@registerSchema.RTaddPropertyToAttribute(attribute, GitConflictMarkResolvedPopup::closed)
    }
    // closed is a required single value that is not indexed and keeps history.
    RTdeclareAttribute(GitConflictMarkResolvedPopup::closed, "fleet.git.frontend.GitConflictMarkResolvedPopup/closed",
      RTSchemaConstructor(
        optional = false,
        indexed = false,
        unique = false,
        many = false,
        component = false,
        cascadeDelete = false,
        resolvePartialId = true,
        noHistory = false
      )
    )
    // Indexed so popups can be found by conflict; cascadeDelete removes this entity along with
    // its conflict.
    RTdeclareAttribute(GitConflictMarkResolvedPopup::conflict, "fleet.git.frontend.GitConflictMarkResolvedPopup/conflict",
      RTSchemaConstructor(
        optional = false,
        indexed = true,
        unique = false,
        many = false,
        component = false,
        cascadeDelete = true,
        resolvePartialId = true,
        noHistory = false
      )
    )
    // The `!!` relies on both attributes having been declared above, and the ids are widened to
    // Long for the schema fields.
    return GitConflictMarkResolvedPopupGeneratedSchema(
      closedAttr = RTfindAttribute(GitConflictMarkResolvedPopup::closed)!!.toLong(),
      conflictAttr = RTfindAttribute(GitConflictMarkResolvedPopup::conflict)!!.toLong()
    )
  }
}
