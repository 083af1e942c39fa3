/*
 * Puts a vertical spacer of editorOffset height above a side editor, so the editor starts lower by
 * that amount. The editor is then rendered with its gutter on the left and horizontal scrolling
 * bound to the third of the shared scroll states.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import fleet.diff.frontend.DiffSideEditor
import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.diff.frontend.SplitPartScrollState
import fleet.diff.frontend.diffSideEditorView
import fleet.frontend.ui.editor.GutterSide
import noria.NoriaContext
import noria.StateCell

internal class SideColumnLambda(
    private val editorOffset: Dp,
    private val right: DiffSideEditor,
    private val hscrolls: Triple<SplitPartScrollState, SplitPartScrollState, SplitPartScrollState>,
    private val focusedElement: StateCell<GitDiffDeltaFocusElement>,
    private val sidePadding: Dp,
) : (ColumnScope) -> Unit {
    override fun invoke(columnScope: ColumnScope) {
        val context = columnScope as NoriaContext
        noria.impl.Runtime.enterScope(context, 184)
        // With an editorOffset of 0.dp the spacer takes no height and the editor starts at the top
        // of the column.
        context.Spacer(modifier = Modifier.height(editorOffset))
        noria.impl.Runtime.exitScope(context)
        noria.impl.Runtime.enterScope(context, 186)
        // Only hscrolls.third is read here; the first and second scroll states in the Triple are
        // untouched.
        context.diffSideEditorView(diffSideEditor = right,
                                   gutterSide = GutterSide.Left,
                                   hScrollState = hscrolls.third,
                                   focusedElement = focusedElement,
                                   sidePadding = sidePadding,
                                   content = noria.impl.Runtime.closure(arrayOf<Any?>(), SideEditorLambda))
        noria.impl.Runtime.exitScope(context)
    }
}
