/*
 * Fills the middle Box in two layers: first a full-size Column with the editor built by
 * EditorColumnLambda, then a Box matched to the parent's size that holds the sticky buttons from
 * StickyButtonsLambda. Later children of a Box draw above earlier ones, so the buttons overlay the
 * editor rather than taking space beside it.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import fleet.diff.frontend.DiffSideEditor
import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.diff.frontend.SplitPartScrollState
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.StateCell
import noria.ui.components.editor.InterlineHostKey

internal class EditorColumnBoxLambda(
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
) : (BoxScope) -> Unit {
    override fun invoke(boxScope: BoxScope) {
        // The cast requires the BoxScope handed in to also be a NoriaContext; any other scope
        // throws ClassCastException here.
        val context = boxScope as NoriaContext
        // Only the Column call is wrapped in an enterScope/exitScope pair; the sticky-button Box
        // below runs outside it.
        noria.impl.Runtime.enterScope(context, 179)
        context.Column(modifier = Modifier.fillMaxSize(),
                       content = noria.impl.Runtime.closure(arrayOf<Any?>(editorOffset, middle, hscrolls, focusedElement, interlineHostKey, resultFocusState),
                                                            EditorColumnLambda(editorOffset, middle, hscrolls, focusedElement, interlineHostKey, resultFocusState)))
        noria.impl.Runtime.exitScope(context)
        // matchParentSize is a BoxScope extension, so with(boxScope) is needed to reach it. It
        // sizes the overlay to the Box without affecting how that Box is measured.
        context.Box(modifier = with(boxScope) { Modifier.matchParentSize() },
                    content = noria.impl.Runtime.closure(arrayOf<Any?>(conflictDiff, stickyButtonsOffset, stickyButtonsModifier, pluginScope, resultFocusState),
                                                         StickyButtonsLambda(conflictDiff, stickyButtonsOffset, stickyButtonsModifier, pluginScope, resultFocusState)))
    }
}
