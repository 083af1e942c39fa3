/*
 * Applies a batch of fragment resolutions to the merge result editor inside one EDIT command. For
 * each resolution, it finds the fragment in the result diff and computes its BASE-side range
 * against the current text, shifted by a running line offset. It then replaces that range and adds
 * the fragment to the resolved set. Undo data listing every resolved fragment is recorded last.
 */
package fleet.git.frontend

import andel.editor.EditorCommandType
import andel.editor.MutableDocument
import andel.editor.defaultGroupKey
import andel.editor.replaceRange
import fleet.diff.ThreeSideDiffSide
import fleet.frontend.editor.DbMutableEditor

internal class ApplyFragmentResolutionsEditorAction(
  private val resolutions: List<FragmentResolution>,
  private val conflictDiff: GitConflictDiffEntity,
) : (DbMutableEditor) -> Unit {
  override fun invoke(resultEditor: DbMutableEditor) {
    resultEditor.command(EditorCommandType.EDIT, defaultGroupKey(EditorCommandType.EDIT)) {
      // Each applied resolution shifts the lines of the fragments that follow it
      var linesOffset = 0
      for (resolution in resolutions) {
        val fragment = conflictDiff.resultDiff.fragments[resolution.fragmentIndex]
        val range = fragment.editRange(
          ThreeSideDiffSide.BASE,
          resultEditor.document.text,
          linesOffset
        )
        (resultEditor.document as MutableDocument).replaceRange(range, resolution.replacement)
        conflictDiff.resolvedFragments = conflictDiff.resolvedFragments.add(resolution.resolvedFragment)

        // The offset grows by the resolution's line count minus the fragment's base line count.
        // For example, a 5-line replacement of a 3-line fragment pushes later fragments down 2
        // lines.
        linesOffset += resolution.linesCount - fragment.linesCount(ThreeSideDiffSide.BASE)
      }
      // The undo record is written inside the same command as the edits.
      recordUndoData(
        UndoResolveOperationId,
        ResolveOperationData(
          conflictDiff.id,
          conflictDiff.conflict.address,
          resolutions.map { it.resolvedFragment }
        )
      )
    }
  }
}
