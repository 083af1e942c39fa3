/*
 * Renders the middle editor area of a three-way conflict view by opening a Box whose minimum
 * constraints pass down to its children. The content itself comes from EditorColumnBoxLambda,
 * which receives every captured value unchanged.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import fleet.diff.frontend.DiffSideEditor
import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.diff.frontend.SplitPartScrollState
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.StateCell
import noria.ui.components.editor.InterlineHostKey

/**
 * A function object, so it can be passed wherever a (NoriaContext) -> Unit content block is
 * expected; its ten fields exist only to be forwarded.
 */
internal class EditorBoxLambda(
    private val editorOffset: Dp,
    private val middle: DiffSideEditor,
    private val hscrolls: Triple<SplitPartScrollState, SplitPartScrollState, SplitPartScrollState>,
    private val focusedElement: StateCell<GitDiffDeltaFocusElement>,
    private val interlineHostKey: InterlineHostKey,
    private val resultFocusState: StateCell<ResultEditorFocus>,
    private val conflictDiff: GitConflictDiffEntity,
    private val stickyButtonsOffset: Int,
    private val stickyButtonsModifier: Modifier,
    private val pluginScope: PluginScope,
) : (NoriaContext) -> Unit {
    override fun invoke(context: NoriaContext) {
        context.Box(propagateMinConstraints = true,
                    content = noria.impl.Runtime.closure(arrayOf<Any?>(editorOffset, middle, hscrolls, focusedElement, interlineHostKey, resultFocusState, conflictDiff, stickyButtonsOffset, stickyButtonsModifier, pluginScope),
                                                         EditorColumnBoxLambda(editorOffset, middle, hscrolls, focusedElement, interlineHostKey, resultFocusState, conflictDiff, stickyButtonsOffset, stickyButtonsModifier, pluginScope)))
    }
}
