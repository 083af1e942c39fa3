/*
 * Composables for the outer columns of a three-way conflict view.
 * HorizontallySynchronizedDiffSubEditor copies the middle editor's horizontal scroll offset into
 * the outer side's scroll state on every composition, then draws that side's editor. conflict lays
 * out the result and theirs columns in a horizontal split. Each column is a Box that stacks a diff
 * side view under its overlay buttons.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.diff.ThreeSideDiffSide
import fleet.diff.frontend.DiffSideEditor
import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.diff.frontend.SplitPartScrollState
import fleet.diff.frontend.diffSideEditorView
import fleet.frontend.ui.editor.GutterSide
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.StateCell
import noria.state
import noria.ui.components.editor.InterlineHostKey
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitState
import noria.ui.components.split.splitView

/**
 * The outer editor of a three-way view (the left one, or the right one when rightAsMiddle), scrolled
 * horizontally together with the middle editor.
 */
@Composable
internal fun NoriaContext.HorizontallySynchronizedDiffSubEditor(
  splitState: SplitState,
  left: DiffSideEditor,
  middle: DiffSideEditor,
  hscrolls: Triple<SplitPartScrollState, SplitPartScrollState, SplitPartScrollState>,
  focusedElement: GitDiffDeltaFocusElement?,
  rightAsMiddle: Boolean,
  sidePadding: Dp,
) {
  val (leftScroll, middleScroll, rightScroll) = hscrolls
  // With rightAsMiddle the right scroll state is used, otherwise the left one; the middle one is
  // always the source.
  val scroll = if (rightAsMiddle) rightScroll else leftScroll
  // Only the middle-to-outer direction is written here, and it is rewritten on each composition,
  // so the outer editor follows the middle one.
  scroll.offset = middleScroll.offset
  Column(modifier = Modifier.fillMaxSize()) {
    // The gutter goes on the Right edge for the left editor and on the Left edge when
    // rightAsMiddle.
    diffSideEditorView(diffSideEditor = left,
                       gutterSide = if (rightAsMiddle) GutterSide.Left else GutterSide.Right,
                       hScrollState = scroll,
                       focusedElement = state { focusedElement },
                       sidePadding = sidePadding)
  }
}

/**
 * The result and theirs columns of a three-way view, split by middleRightSplitState, each with its
 * sticky buttons.
 */
@Composable
internal fun BoxScope.conflict(
  overlayOffset: Dp,
  pluginScope: PluginScope,
  conflictDiff: GitConflictDiffEntity,
  stickyButtonsModifier: Modifier,
  stickyButtonsOffset: Int,
  resultFocusState: StateCell<ResultEditorFocus>,
  middleRightSplitState: StateCell<SplitState>,
  middle: DiffSideEditor,
  interlineHostKey: InterlineHostKey,
  right: DiffSideEditor,
) {
  // First slot is the result column, second is theirs; the divider position lives in
  // middleRightSplitState.
  splitView(direction = SplitDirection.HORIZONTAL, state = middleRightSplitState) {
    first {
      Box {
        // overlayOffset is passed as the editor offset, pushing the editor down below the overlay
        // buttons; the result side gets no side padding.
        diffSideView(middle, SplitPartScrollState(), interlineHostKey, overlayOffset, 0.dp, null)
        // StickyButtonsLambda is built and then invoked with this Box scope; being a later Box
        // child, it draws above the editor.
        StickyButtonsLambda(conflictDiff, stickyButtonsOffset, stickyButtonsModifier, pluginScope, resultFocusState)(this)
      }
    }
    second {
      Box {
        // The theirs side gets 16.dp of side padding, unlike the result side.
        diffSideView(right, SplitPartScrollState(), interlineHostKey, overlayOffset, 16.dp, null)
        // Accept buttons act on ThreeSideDiffSide.RIGHT and are labelled with the theirs label of
        // the conflict's repository.
        AcceptButtons(pluginScope, conflictDiff, stickyButtonsModifier, stickyButtonsOffset,
                      theirsSideLabel(conflictDiff.conflict.repository), ThreeSideDiffSide.RIGHT, resultFocusState)
      }
    }
  }
}
