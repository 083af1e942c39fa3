/*
 * Registers the GitDocumentHeadDiff entity schema with the rhizomedb schema builder and returns a
 * factory for it. It declares three superclasses, then binds each of six GitDocumentHeadDiff
 * properties to the attribute already found for the matching GitDocumentDiff property, so both
 * property references share one attribute. It then looks those attributes up again and passes
 * their ids, as Long values, to GitDocumentHeadDiffGeneratedSchema.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

public object GitDocumentHeadDiffGeneratedRegistrar : SchemaRegistrar {

  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(GitDocumentDiff::class)
    RTsuperclass(GitDocumentHeadDiff::class)
    // A missing attribute is silently skipped here, but the same lookup in the return statement
    // uses !! and throws, so all six must already exist.
    RTfindAttribute(GitDocumentDiff::document)?.let {
      RTaddPropertyToAttribute(it, GitDocumentHeadDiff::document)
    }
    RTfindAttribute(GitDocumentDiff::headDiff)?.let {
      RTaddPropertyToAttribute(it, GitDocumentHeadDiff::headDiff)
    }
    RTfindAttribute(GitDocumentDiff::stagedDiff)?.let {
      RTaddPropertyToAttribute(it, GitDocumentHeadDiff::stagedDiff)
    }
    RTfindAttribute(GitDocumentDiff::headStagedFragmentsDiff)?.let {
      RTaddPropertyToAttribute(it, GitDocumentHeadDiff::headStagedFragmentsDiff)
    }
    RTfindAttribute(GitDocumentDiff::speculativeFragmentsState)?.let {
      RTaddPropertyToAttribute(it, GitDocumentHeadDiff::speculativeFragmentsState)
    }
    RTfindAttribute(GitDocumentDiff::workingCopyMarkup)?.let {
      RTaddPropertyToAttribute(it, GitDocumentHeadDiff::workingCopyMarkup)
    }

    // The arguments come in a different order from the registration steps above; the named
    // parameters keep each id matched to its own attribute.
    return GitDocumentHeadDiffGeneratedSchema(
      documentAttr = RTfindAttribute(GitDocumentDiff::document)!!.toLong(),
      headDiffAttr = RTfindAttribute(GitDocumentDiff::headDiff)!!.toLong(),
      headStagedFragmentsDiffAttr = RTfindAttribute(GitDocumentDiff::headStagedFragmentsDiff)!!.toLong(),
      speculativeFragmentsStateAttr = RTfindAttribute(GitDocumentDiff::speculativeFragmentsState)!!.toLong(),
      stagedDiffAttr = RTfindAttribute(GitDocumentDiff::stagedDiff)!!.toLong(),
      workingCopyMarkupAttr = RTfindAttribute(GitDocumentDiff::workingCopyMarkup)!!.toLong(),
    )
  }
}
