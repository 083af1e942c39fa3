/*
 * Lays out the left pane of a three-way conflict diff: a column that shifts the left editor down
 * by editorOffset and draws it with its gutter, with the accept buttons for the LEFT side layered
 * over it in the same box. Scroll, focus and layout inputs all come in through the constructor, so
 * an instance can be passed wherever a NoriaContext content lambda is expected.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import fleet.diff.ThreeSideDiffSide
import fleet.diff.frontend.DiffSideEditor
import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.diff.frontend.SplitPartScrollState
import fleet.diff.frontend.diffSideEditorView
import fleet.frontend.ui.editor.GutterSide
import fleet.frontend.ui.editor.editorWithGutterView
import fleet.kernel.plugins.PluginScope
import kotlin.Triple
import noria.NoriaContext
import noria.StateCell

internal class ConflictBox(
  private val editorOffset: Dp,
  private val left: DiffSideEditor,
  private val hscrolls: Triple<SplitPartScrollState, SplitPartScrollState, SplitPartScrollState>,
  private val focusedElement: StateCell<GitDiffDeltaFocusElement>,
  private val sidePadding: Dp,
  private val pluginScope: PluginScope,
  private val conflictDiff: GitConflictDiffEntity,
  private val stickyButtonsModifier: Modifier,
  private val stickyButtonsOffset: Int,
  private val resultFocusState: StateCell<ResultEditorFocus>,
) : ((NoriaContext) -> Unit) {

  override fun invoke(it: NoriaContext) {
    // propagateMinConstraints hands the box's minimum size to both children, so the editor column
    // and the button layer are measured against the same area.
    Box(propagateMinConstraints = true) {
      Column(modifier = Modifier.fillMaxSize()) {
        // Only the editor is pushed down here; the buttons are positioned on their own through
        // stickyButtonsModifier and stickyButtonsOffset.
        Spacer(modifier = Modifier.height(editorOffset))
        // The left pane uses the first of the three horizontal scroll states and puts its gutter
        // on the right side.
        diffSideEditorView(editor = left,
                           side = GutterSide.Right,
                           hscrollState = hscrolls.first,
                           focused = focusedElement,
                           sidePadding = sidePadding) { data, model, side, extender ->
          editorWithGutterView(data, model, side = side, gutterExtenderProvider = extender)
        }
      }
      // The button label comes from the conflict's repository, and resultFocusState is passed
      // along so the buttons can work with the result editor's focus.
      AcceptButtons(pluginScope,
                    conflictDiff,
                    modifier = stickyButtonsModifier,
                    yoff = stickyButtonsOffset,
                    ourSideLabel(conflictDiff.conflict.repository),
                    ThreeSideDiffSide.LEFT,
                    resultFocusState
      )
    }
  }
}
