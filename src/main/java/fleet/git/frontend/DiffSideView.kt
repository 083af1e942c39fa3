package fleet.git.frontend

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import fleet.diff.frontend.DiffSideEditor
import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.diff.frontend.SplitPartScrollState
import fleet.diff.frontend.diffSideEditorView
import fleet.frontend.ui.editor.GutterSide
import noria.NoriaContext
import noria.StateCell
import noria.ui.components.editor.InterlineHostKey

/**
 * One column of the three-way view: the side's editor, pushed down by editorOffset so the columns
 * line up below the sticky buttons. The columns share interlineHostKey, so their interlines line up.
 */
@Composable
internal fun NoriaContext.diffSideView(
  editor: DiffSideEditor,
  hscrollState: SplitPartScrollState,
  interlineHostKey: InterlineHostKey,
  editorOffset: Dp,
  sidePadding: Dp,
  focusedElement: StateCell<GitDiffDeltaFocusElement?>?,
) {
  Column(modifier = Modifier.fillMaxSize()) {
    // Must match the sticky button area's height so the columns stay level. With 0.dp the editor
    // starts at the top.
    Spacer(modifier = Modifier.height(editorOffset))
    // The gutter is always on the left here. A null focusedElement means no delta is tracked as
    // focused.
    diffSideEditorView(diffSideEditor = editor,
                       gutterSide = GutterSide.Left,
                       hScrollState = hscrollState,
                       focusedElement = focusedElement,
                       sidePadding = sidePadding)
  }
}
