/*
 * Registers the ConflictEntity schema with a SchemaBuilder and returns the factory that creates
 * its entities. registerSchema first names the supertypes. It then attaches the address,
 * repository and sides properties to any attributes already known for them, and declares those
 * three attributes under qualified string names. Last, it looks each attribute up again and passes
 * its numeric id into ConflictEntityGeneratedSchema.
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

object ConflictEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, ConflictEntity::class)
    // If an attribute already exists for this property, the property is attached to it; if the
    // lookup returns null, nothing happens at this step.
    this.RTfindAttribute(ConflictEntity::address)?.let{
      this.RTaddPropertyToAttribute(it, ConflictEntity::address)
    }
    this.RTfindAttribute(ConflictEntity::repository)?.let{
      this.RTaddPropertyToAttribute(it, ConflictEntity::repository)
    }
    this.RTfindAttribute(ConflictEntity::sides)?.let{
      this.RTaddPropertyToAttribute(it, ConflictEntity::sides)
    }
    RTdeclareAttribute(ConflictEntity::address, "fleet.git.frontend.ConflictEntity/address", RTSchemaConstructor(false, false, false, true, false, false, true, false))
    RTdeclareAttribute(ConflictEntity::repository, "fleet.git.frontend.ConflictEntity/repository", RTSchemaConstructor(false, true, false, false, false, true, true, false))
    RTdeclareAttribute(ConflictEntity::sides, "fleet.git.frontend.ConflictEntity/sides", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // Each lookup follows its declaration above, so the !! asserts that the attribute now exists;
    // a missing one throws NullPointerException. The ids are widened to Long for the schema's
    // fields.
    return ConflictEntityGeneratedSchema(
      addressAttr = this.RTfindAttribute(ConflictEntity::address)!!.toLong(),
      repositoryAttr = this.RTfindAttribute(ConflictEntity::repository)!!.toLong(),
      sidesAttr = this.RTfindAttribute(ConflictEntity::sides)!!.toLong()
    )
  }
}
