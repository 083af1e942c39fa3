/*
 * Registers the DiffEditorMarkup schema and returns its factory. registerSchema lists three
 * supertypes and attaches this type's properties to any attributes that already exist, including
 * the document attribute of DocumentComponentEntity. It then declares interlines, markup and
 * stageWidgets under qualified names, and finally reads back all four attribute ids for
 * DiffEditorMarkupGeneratedSchema. The read-back must come after the declarations, because the !!
 * lookups need each attribute to exist.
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
import fleet.common.document.DocumentComponentEntity

object DiffEditorMarkupGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, DocumentComponentEntity::class)
    RTsuperclass(this, DiffEditorMarkup::class)
    this.RTfindAttribute(DiffEditorMarkup::markup)?.let{
      this.RTaddPropertyToAttribute(it, DiffEditorMarkup::markup)
    }
    this.RTfindAttribute(DiffEditorMarkup::stageWidgets)?.let{
      this.RTaddPropertyToAttribute(it, DiffEditorMarkup::stageWidgets)
    }
    this.RTfindAttribute(DiffEditorMarkup::interlines)?.let{
      this.RTaddPropertyToAttribute(it, DiffEditorMarkup::interlines)
    }
    // The lookup goes through the supertype's document property, but the property attached is
    // DiffEditorMarkup::document, so this type's accessor maps onto the shared attribute.
    this.RTfindAttribute(DocumentComponentEntity<*>::document)?.let{
      this.RTaddPropertyToAttribute(it, DiffEditorMarkup::document)
    }
    // Only the three properties this type adds are declared here, each with the same constructor
    // arguments; document gets no declaration.
    RTdeclareAttribute(DiffEditorMarkup::interlines, "fleet.git.frontend.DiffEditorMarkup/interlines", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(DiffEditorMarkup::markup, "fleet.git.frontend.DiffEditorMarkup/markup", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(DiffEditorMarkup::stageWidgets, "fleet.git.frontend.DiffEditorMarkup/stageWidgets", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // documentAttr is found through DocumentComponentEntity's property, which this registrar never
    // declares, so it is non-null only if that attribute already exists; otherwise the !! throws.
    return DiffEditorMarkupGeneratedSchema(
      documentAttr = this.RTfindAttribute(DocumentComponentEntity<*>::document)!!.toLong(),
      interlinesAttr = this.RTfindAttribute(DiffEditorMarkup::interlines)!!.toLong(),
      markupAttr = this.RTfindAttribute(DiffEditorMarkup::markup)!!.toLong(),
      stageWidgetsAttr = this.RTfindAttribute(DiffEditorMarkup::stageWidgets)!!.toLong()
    )
  }
}
