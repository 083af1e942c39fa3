/*
 * Fills a new DocumentDiff so that it compares the conflict's base editor document (the old side)
 * with the result document. It also stores the base-to-result diff, the line status fragments and
 * the edit operation between the two texts.
 */
package fleet.git.frontend

import andel.operation.Operation
import fleet.common.document.DocumentEntity
import fleet.diff.SideBySideDiff
import fleet.diff.SideBySideDiffFragment
import fleet.diff.frontend.DocumentDiff

internal class DocumentDiffSetter(
    private val resultDocument: DocumentEntity,
    private val conflictDiff: GitConflictDiffEntity,
    private val baseResultDiff: SideBySideDiff,
    private val lineStatusDiff: List<SideBySideDiffFragment>,
    private val diffOperation: Operation,
) : (DocumentDiff) -> Unit {
    override fun invoke(target: DocumentDiff) {
        target.document = resultDocument
        target.oldDocument = conflictDiff.baseEditor.document
        target.diff = baseResultDiff
        target.lineStatusDiff = lineStatusDiff
        target.diffOperation = diffOperation
    }
}
