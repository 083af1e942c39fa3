/*
 * Lays out the right-hand (theirs) side of the conflict view: a full-size Column holding the
 * editor via SideColumnLambda, followed in the same Box by the accept buttons for the RIGHT side.
 * Each of the two children gets its own enterScope/exitScope pair.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import fleet.diff.ThreeSideDiffSide
import fleet.diff.frontend.DiffSideEditor
import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.diff.frontend.SplitPartScrollState
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.StateCell

/**
 * The parameter order differs from EditorColumnBoxLambda, with sidePadding added and
 * stickyButtonsModifier placed before stickyButtonsOffset, so positional callers must follow this
 * order.
 */
internal class RightSideBoxLambda(
    private val editorOffset: Dp,
    private val right: DiffSideEditor,
    private val hscrolls: Triple<SplitPartScrollState, SplitPartScrollState, SplitPartScrollState>,
    private val focusedElement: StateCell<GitDiffDeltaFocusElement>,
    private val sidePadding: Dp,
    private val pluginScope: PluginScope,
    private val conflictDiff: GitConflictDiffEntity,
    private val stickyButtonsModifier: Modifier,
    private val stickyButtonsOffset: Int,
    private val resultFocusState: StateCell<ResultEditorFocus>,
) : (BoxScope) -> Unit {
    override fun invoke(boxScope: BoxScope) {
        // As in the middle pane, the scope must also be a NoriaContext or the cast throws.
        val context = boxScope as NoriaContext
        noria.impl.Runtime.enterScope(context, 187)
        context.Column(modifier = Modifier.fillMaxSize(),
                       content = noria.impl.Runtime.closure(arrayOf<Any?>(editorOffset, right, hscrolls, focusedElement, sidePadding),
                                                            SideColumnLambda(editorOffset, right, hscrolls, focusedElement, sidePadding)))
        noria.impl.Runtime.exitScope(context)
        noria.impl.Runtime.enterScope(context, 188)
        // AcceptButtons comes after the Column, so it draws above the editor. It receives
        // stickyButtonsOffset as yoff and takes its label from theirsSideLabel applied to the
        // conflict's repository.
        boxScope.AcceptButtons(pluginScope = pluginScope,
                               conflictDiff = conflictDiff,
                               modifier = stickyButtonsModifier,
                               yoff = stickyButtonsOffset,
                               label = theirsSideLabel(conflictDiff.conflict.repository),
                               side = ThreeSideDiffSide.RIGHT,
                               resultEditorFocus = resultFocusState)
        noria.impl.Runtime.exitScope(context)
    }
}
