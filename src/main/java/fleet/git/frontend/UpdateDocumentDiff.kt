/*
 * Packs everything needed to refresh a git document diff into a callable that runs inside a
 * database change scope. When it is invoked, it gets or creates the diff of the requested class
 * for the document. It hands that diff to DocumentDiffUpdater along with the head, staged and
 * working texts, line-status fragments, conflicts, operations and disabled ranges. It then passes
 * the resulting diff to the supplied post-processing step.
 */
package fleet.git.frontend

import andel.operation.Operation
import andel.text.Text

import com.jetbrains.rhizomedb.ChangeScope

import fleet.common.document.DocumentEntity
import fleet.diff.MergeConflict
import fleet.diff.SideBySideDiff
import fleet.diff.SideBySideDiffFragment
import fleet.diff.SideBySideDiffFragmentType
import fleet.frontend.document.DisabledRanges

import kotlin.reflect.KClass

/**
 * The type parameter ties diffClass to postproc, so the callback gets the diff already typed as
 * the class that was looked up or created.
 */
internal class UpdateDocumentDiff<D : GitDocumentDiff>(private val document: DocumentEntity,
                                  private val diffClass: KClass<D>,
                                  private val postproc: (ChangeScope, D) -> Unit,
                                  private val headDocument: DocumentEntity,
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
                                  private val disabledRanges: DisabledRanges) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    // Creates the diff when none exists yet for this document and class; the updater then brings
    // a new or an existing one up to date.
    val documentDiff = changeScope.getOrCreateDocumentDiff(document, diffClass) { diff, isNew ->
      DocumentDiffUpdater(changeScope,
                          headDocument,
                          document,
                          stagedDocument,
                          headStagedDiff,
                          headDiff,
                          documentText,
                          headLineStatusDiff,
                          conflicts,
                          headOperation,
                          stagedDiff,
                          stagedLineStatusDiff,
                          stagedOperation,
                          disabledRanges)(diff, isNew)
    }
    // Runs after the get-or-create call returns, in the same change scope. ApplyHeadDiff fits this
    // slot when D is GitDocumentHeadDiff.
    postproc(changeScope, documentDiff)
  }
}
