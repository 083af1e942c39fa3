/*
 * Backs each GitDocumentHeadDiff property with a database attribute. Every getter reads through
 * RTget and casts the value to the declared type. Every setter writes through RTset. The attribute
 * handles come from the schema passed to the constructor.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.common.document.DocumentEntity
import fleet.compose.theme.components.checkbox.CheckboxState
import fleet.diff.SideBySideDiffFragmentType
import fleet.diff.frontend.DocumentDiff

/**
 * The entity id and the initialized flag go straight to BaseEntity, which is registered under the
 * GitDocumentHeadDiff class.
 */
class GitDocumentHeadDiffGeneratedImpl(eid: Int, initialized: kotlin.Boolean, val entitySchema : GitDocumentHeadDiffGeneratedSchema) : BaseEntity(eid, GitDocumentHeadDiff::class, initialized), GitDocumentHeadDiff {
  override var document: DocumentEntity
      get() = RTget(this, entitySchema.documentAttr) as DocumentEntity
      set(value) = RTset(this, entitySchema.documentAttr, value)
  override var headDiff: DocumentDiff
      get() = RTget(this, entitySchema.headDiffAttr) as DocumentDiff
      set(value) = RTset(this, entitySchema.headDiffAttr, value)
  /**
   * Casts to List and Map are unchecked, so a stored value with the wrong element type only fails
   * when one of its elements is used.
   */
  override var headStagedFragmentsDiff: List<SideBySideDiffFragmentType>
      get() = RTget(this, entitySchema.headStagedFragmentsDiffAttr) as List<SideBySideDiffFragmentType>
      set(value) = RTset(this, entitySchema.headStagedFragmentsDiffAttr, value)
  override var speculativeFragmentsState: Map<Int, CheckboxState>
      get() = RTget(this, entitySchema.speculativeFragmentsStateAttr) as Map<Int, CheckboxState>
      set(value) = RTset(this, entitySchema.speculativeFragmentsStateAttr, value)
  /**
   * Only stagedDiff is nullable. Every other getter casts to a non-null type, so reading one of
   * them throws if its attribute holds null.
   */
  override var stagedDiff: DocumentDiff?
      get() = RTget(this, entitySchema.stagedDiffAttr) as DocumentDiff?
      set(value) = RTset(this, entitySchema.stagedDiffAttr, value)
  override var workingCopyMarkup: DiffEditorMarkup
      get() = RTget(this, entitySchema.workingCopyMarkupAttr) as DiffEditorMarkup
      set(value) = RTset(this, entitySchema.workingCopyMarkupAttr, value)
}
