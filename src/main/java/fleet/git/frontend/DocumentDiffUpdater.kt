/*
 * Rewrites a GitDocumentDiff inside a change scope from precomputed head and staged diff results.
 * The head diff is always changed or created, and its conflict markup is replaced. The staged diff
 * is kept only when a live staged document differs from head; otherwise it is removed. Speculative
 * fragment state is then cleared and the working-copy markup is rebuilt. When conflict markup
 * exists, new disabled-markup intervals are linked to it through cascadeDelete.
 */
package fleet.git.frontend

import andel.operation.Operation
import andel.text.Text

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.common.document.DocumentEntity
import fleet.diff.MergeConflict
import fleet.diff.SideBySideDiff
import fleet.diff.SideBySideDiffFragment
import fleet.diff.SideBySideDiffFragmentType
import fleet.diff.frontend.createConflictMarkup
import fleet.frontend.code.daemon.DaemonMarkupData
import fleet.frontend.document.DisabledMarkupIntervals
import fleet.frontend.document.DisabledRanges
import fleet.kernel.cascadeDelete

internal class DocumentDiffUpdater(
  private val change: ChangeScope,
  private val headDocument: DocumentEntity,
  private val document: DocumentEntity,
  private val stagedDocument: DocumentEntity?,
  private val headStagedDiff: List<SideBySideDiffFragmentType>?,
  private val headDiff: SideBySideDiff,
  private val documentText: Text,
  private val headLineStatusDiff: List<SideBySideDiffFragment>,
  private val conflicts: List<MergeConflict>,
  private val headOperation: Operation,
  private val stagedDiff: SideBySideDiff?,
  private val stagedLineStatusDiff: List<SideBySideDiffFragment>?,
  private val stagedOperation: Operation,
  private val disabledRanges: DisabledRanges
) : (GitDocumentDiff, Boolean) -> Unit {
  /**
   * When newDiff is true, documentDiff was just created, so its old headDiff, stagedDiff and
   * working-copy markup are not read or reused.
   */
  override fun invoke(documentDiff: GitDocumentDiff, newDiff: Boolean) {
    val maybeOldHeadDiff = if (newDiff) null else documentDiff.headDiff
    val maybeOldStagedDiff = if (newDiff) null else documentDiff.stagedDiff
    documentDiff.headDiff = change.changeOrCreateHeadDiff(
                                                              maybeOldHeadDiff,
                                                              headDocument,
                                                              document) { d ->
      d.diff = headDiff
      d.lineStatusDiff = headLineStatusDiff
        // Deletes the previous conflict markup before attaching one freshly built from the current
        // conflicts list.
        d.conflictMarkup?.let(change::delete)
        d.conflictMarkup = createConflictMarkup(change, document, conflicts)
      d.diffOperation = headOperation
    }

    // When a live staged document is given, headStagedDiff, stagedDiff and stagedLineStatusDiff
    // must be non-null, or the !! operators throw. If every fragment is UNCHANGED, no staged diff
    // is kept.
    if (stagedDocument != null && exists(stagedDocument) && headStagedDiff!!.any { it != SideBySideDiffFragmentType.UNCHANGED }) {
      documentDiff.stagedDiff = change.changeOrCreateStagedDiff(
                                                                    maybeOldStagedDiff,
                                                                    stagedDocument,
                                                                    document) { d ->
        d.diff = stagedDiff!!
        d.lineStatusDiff = stagedLineStatusDiff!!
        d.diffOperation = stagedOperation
      }
    } else {
      documentDiff.stagedDiff = null
      // Also deletes the previous staged diff entity, if there was one.
      maybeOldStagedDiff?.let(change::delete)
    }

    // A null headStagedDiff is stored as an empty list.
    documentDiff.speculativeFragmentsState = emptyMap()
    documentDiff.headStagedFragmentsDiff = headStagedDiff ?: emptyList()

    // The new markup for the diff editor is created before the old one is deleted.
    val oldWorkingCopyMarkup = if (newDiff) null else documentDiff.workingCopyMarkup
    documentDiff.workingCopyMarkup = change.createDiffEditorMarkup(
                                                                       document,
                                                                       headDiff,
                                                                       documentText)
    oldWorkingCopyMarkup?.let(change::delete)

    documentDiff.headDiff.conflictMarkup?.let {
      val disabledMarkupIntervals = change.new(DisabledMarkupIntervals::class) { intervals ->
        intervals.document = this@DocumentDiffUpdater.document
        intervals.disabledRanges = this@DocumentDiffUpdater.disabledRanges
        // Within disabledRanges, only markup carrying DaemonMarkupData is disabled, and other
        // markup is unaffected.
        intervals.disableFilter = { markup -> markup.data is DaemonMarkupData }
      }
      // Ties the intervals to the head diff's conflict markup through cascadeDelete.
      cascadeDelete(change, it, disabledMarkupIntervals)
    }
  }
}
