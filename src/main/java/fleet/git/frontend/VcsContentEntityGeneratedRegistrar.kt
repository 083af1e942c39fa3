/*
 * Registers the schema for VcsContentEntity in a rhizomedb SchemaBuilder and returns a factory for
 * its entities. It first records the two superclasses. Then it attaches each of the five Kotlin
 * properties to an attribute already present in the builder. Next it declares the five attributes
 * under "class/property" names, each with its own set of eight flags. Finally it looks all five
 * attributes up again and packs their ids, as Longs, into a VcsContentEntityGeneratedSchema, which
 * is returned as the entity factory.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

internal object VcsContentEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    val schemaBuilder = this
    RTsuperclass(schemaBuilder, com.jetbrains.rhizomedb.LegacyEntity::class)
    RTsuperclass(schemaBuilder, VcsContentEntity::class)
    // A lookup here can return null, and the ?.let then skips the attach step for that attribute,
    // so on a builder without these attributes the five blocks do nothing.
    RTfindAttribute(schemaBuilder, VcsContentEntity::document)?.let { attrRef ->
      RTaddPropertyToAttribute(schemaBuilder, attrRef, VcsContentEntity::document)
    }
    RTfindAttribute(schemaBuilder, VcsContentEntity::vcsDocument)?.let { attrRef ->
      RTaddPropertyToAttribute(schemaBuilder, attrRef, VcsContentEntity::vcsDocument)
    }
    RTfindAttribute(schemaBuilder, VcsContentEntity::vcsLineEnding)?.let { attrRef ->
      RTaddPropertyToAttribute(schemaBuilder, attrRef, VcsContentEntity::vcsLineEnding)
    }
    RTfindAttribute(schemaBuilder, VcsContentEntity::repository)?.let { attrRef ->
      RTaddPropertyToAttribute(schemaBuilder, attrRef, VcsContentEntity::repository)
    }
    RTfindAttribute(schemaBuilder, VcsContentEntity::revision)?.let { attrRef ->
      RTaddPropertyToAttribute(schemaBuilder, attrRef, VcsContentEntity::revision)
    }
    // The declarations come after the attach step above, so properties are attached only to
    // attributes that existed before this call.
    run {
      RTdeclareAttribute(schemaBuilder, VcsContentEntity::document, "fleet.git.frontend.VcsContentEntity/document",
        RTSchemaConstructor(
          false, true, false, true, false, true, true, false
        ))
    }
    run {
      RTdeclareAttribute(schemaBuilder, VcsContentEntity::repository, "fleet.git.frontend.VcsContentEntity/repository",
        RTSchemaConstructor(
          false, true, false, false, false, true, true, false
        ))
    }
    run {
      RTdeclareAttribute(schemaBuilder, VcsContentEntity::revision, "fleet.git.frontend.VcsContentEntity/revision",
        RTSchemaConstructor(
          false, false, false, false, false, false, true, false
        ))
    }
    run {
      RTdeclareAttribute(schemaBuilder, VcsContentEntity::vcsDocument, "fleet.git.frontend.VcsContentEntity/vcsDocument",
        RTSchemaConstructor(
          false, true, false, false, true, false, false, false
        ))
    }
    run {
      RTdeclareAttribute(schemaBuilder, VcsContentEntity::vcsLineEnding, "fleet.git.frontend.VcsContentEntity/vcsLineEnding",
        RTSchemaConstructor(
          false, false, false, false, false, false, false, false
        ))
    }
    // The !! asserts that each attribute can be found after the declarations above; a missing one
    // throws a NullPointerException instead of returning a factory with a bad id.
    return VcsContentEntityGeneratedSchema(
      documentAttr = RTfindAttribute(schemaBuilder, VcsContentEntity::document)!!.toLong(),
      repositoryAttr = RTfindAttribute(schemaBuilder, VcsContentEntity::repository)!!.toLong(),
      revisionAttr = RTfindAttribute(schemaBuilder, VcsContentEntity::revision)!!.toLong(),
      vcsDocumentAttr = RTfindAttribute(schemaBuilder, VcsContentEntity::vcsDocument)!!.toLong(),
      vcsLineEndingAttr = RTfindAttribute(schemaBuilder, VcsContentEntity::vcsLineEnding)!!.toLong()
    )
  }
}
