/*
 * A function object that implements (ColumnScope) -> Unit, so it can be passed as the content of a
 * column. invoke draws a spacer of editorOffset height, then the middle editor with the middle
 * horizontal scroll state. The editor's content is a FocusingDiffSideEditorView fed with
 * resultFocusState and a remembered FocusRequester.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.diff.frontend.DiffSideEditor
import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.diff.frontend.SplitPartScrollState
import fleet.diff.frontend.diffSideEditorView
import fleet.frontend.ui.editor.GutterSide
import noria.NoriaContext
import noria.StateCell
import androidx.compose.runtime.remember
import noria.ui.components.editor.InterlineHostKey

/**
 * Column of the middle (result) editor of a three-way conflict view: a spacer of editorOffset
 * height, then the result editor, which takes the focus when resultFocusState asks for it.
 */
internal class EditorColumnLambda(
  private val editorOffset: Dp,
  private val middle: DiffSideEditor,
  private val hscrolls: Triple<SplitPartScrollState, SplitPartScrollState, SplitPartScrollState>,
  private val focusedElement: StateCell<GitDiffDeltaFocusElement>,
  private val interlineHostKey: InterlineHostKey,
  private val resultFocusState: StateCell<ResultEditorFocus>,
) : (ColumnScope) -> Unit {
  override fun invoke(columnScope: ColumnScope) {
    // Assumes the ColumnScope passed in is also a NoriaContext; any other scope makes the cast
    // throw ClassCastException.
    val context = columnScope as NoriaContext
    context.Spacer(modifier = Modifier.height(editorOffset))
    // Remembered so that the same requester survives recompositions; a new one each time would not
    // stay attached to the editor.
    val focusRequester = context.remember { FocusRequester() }
    // hscrolls.second is the middle scroll state, the one HorizontallySynchronizedDiffSubEditor
    // copies into the outer editors, so scrolling here moves them too.
    context.diffSideEditorView(diffSideEditor = middle,
                               gutterSide = GutterSide.Left,
                               hScrollState = hscrolls.second,
                               focusedElement = focusedElement,
                               sidePadding = 0.dp,
                               content = FocusingDiffSideEditorView(resultFocusState, focusRequester))
  }
}
