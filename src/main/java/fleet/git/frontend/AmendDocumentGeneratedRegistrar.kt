/*
 * Builds the database schema for AmendDocument and returns the factory that creates its entity
 * objects. It records the supertypes first. It then attaches each property to an attribute already
 * found for it, declares both attributes under their qualified string names, and finally looks up
 * their ids to build the schema object.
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

object AmendDocumentGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, AmendDocument::class)

    // When the lookup returns null, this step is skipped and the attribute is created by the
    // declaration further down.
    RTfindAttribute(this, AmendDocument::workingCopy)
             ?.let { 
               RTaddPropertyToAttribute(this, it, AmendDocument::workingCopy)
             }
    RTfindAttribute(this, AmendDocument::amendCopy)
             ?.let { 
               RTaddPropertyToAttribute(this, it, AmendDocument::amendCopy)
             }

    // Both attributes are declared with identical flag sets.
    RTdeclareAttribute(
      this,
      AmendDocument::amendCopy,
      "fleet.git.frontend.AmendDocument/amendCopy",
        RTSchemaConstructor(
          false,
          true,
          false,
          false,
          false,
          true,
          true,
          false,
        )
    )

    RTdeclareAttribute(
      this,
      AmendDocument::workingCopy,
      "fleet.git.frontend.AmendDocument/workingCopy",
        RTSchemaConstructor(
          false,
          true,
          false,
          false,
          false,
          true,
          true,
          false,
        )
    )

    // The ids are looked up again after declaration, so the !! relies on the declarations above
    // having registered them. Arguments must follow the schema constructor's order, amendCopy
    // first.
    return AmendDocumentGeneratedSchema(
      RTfindAttribute(this, AmendDocument::amendCopy)!!.toLong(),
      RTfindAttribute(this, AmendDocument::workingCopy)!!.toLong()
    )
  }
}
