/*
 * Writes freshly computed diffs onto a conflict diff entity inside one database change. The
 * three-side result diff is stored directly. The base-to-result DocumentDiff is reused if the
 * conflict already has one; otherwise a new one is created and filled by DocumentDiffSetter.
 * Either way, the diff, the line status fragments and the edit operation are then written onto it.
 */
package fleet.git.frontend

import andel.operation.Operation
import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.document.DocumentEntity
import fleet.diff.SideBySideDiff
import fleet.diff.SideBySideDiffFragment
import fleet.diff.ThreeSideDiff
import fleet.diff.frontend.DocumentDiff

internal class ConflictResultDiffUpdater(
    private val conflictDiff: GitConflictDiffEntity,
    private val resultConflictDiff: ThreeSideDiff,
    private val resultDocument: DocumentEntity,
    private val baseResultDiff: SideBySideDiff,
    private val lineStatusDiff: List<SideBySideDiffFragment>,
    private val diffOperation: Operation,
) : (ChangeScope) -> Unit {
    override fun invoke(change: ChangeScope) {
        conflictDiff.resultDiff = resultConflictDiff

        conflictDiff.baseResultDiff.let { documentDiff ->
            val diff = documentDiff ?: change.new(DocumentDiff::class) {
                DocumentDiffSetter(resultDocument, conflictDiff, baseResultDiff, this@ConflictResultDiffUpdater.lineStatusDiff, this@ConflictResultDiffUpdater.diffOperation).invoke(this)
            }

            // These three fields are set on both paths, so a reused DocumentDiff ends up with the
            // same values as a new one.
            diff.diff = baseResultDiff
            diff.lineStatusDiff = lineStatusDiff
            diff.diffOperation = diffOperation
        }
    }
}
