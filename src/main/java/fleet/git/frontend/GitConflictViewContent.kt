/*
 * Renders the three-way conflict view inside a box scope. An overlay host, keyed by the interline
 * host key, first holds a horizontally synchronized sub-editor for the left and middle sides. It
 * then holds the conflict section, which takes the middle and right sides, the middle-right split
 * state and the result focus state. The left-middle split state lives in a state cell that the
 * sub-editor call reads and writes back. After the overlay, the first mark-as-resolved popup that
 * is not closed, if any, is drawn over the whole box.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.jetbrains.rhizomedb.byEntityType
import fleet.compose.theme.overlay.OverlayHost
import fleet.diff.frontend.DiffSideEditor
import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.diff.frontend.SplitPartScrollState
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.StateCell
import noria.impl.Runtime.enterScope
import noria.ui.components.editor.InterlineHostKey
import noria.ui.components.split.Pixels
import noria.ui.components.split.SplitPartSlot
import noria.ui.components.split.SplitState
import noria.ui.core.OverlayHostKey

private class GitConflictViewContent(
  private val interlineHostKey: InterlineHostKey,
  private val leftMiddleSplitState: StateCell<SplitState>,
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
  private val middleRightSplitState: StateCell<SplitState>,
  private val middle: DiffSideEditor,
  private val right: DiffSideEditor,
  private val deltaPlaqueHeight: Dp,
) : (BoxScope) -> Unit {
  override fun invoke(scope: BoxScope) {
    // The box scope is cast to a Noria context, so this throws at runtime if the scope does not
    // implement NoriaContext.
    val context = scope as NoriaContext
    enterScope(context, 191) {
      context.OverlayHost(interlineHostKey as OverlayHostKey) {
        val splitState = leftMiddleSplitState.value
        editorOffset.let { editorOffset ->
          HorizontallySynchronizedDiffSubEditor(
            splitState = splitState.also {
              // The cell is read again and compared with the value taken above. Only when they
              // differ is the second split part scrolled to the editor offset, and the value taken
              // above is then stored back into the cell.
              val scrollBehavior = leftMiddleSplitState.value
              if (scrollBehavior != it) {
                // The raw dp number is used as pixels, so an offset of 12.dp scrolls to
                // Pixels(12.0).
                scrollBehavior.scrollPartTo(SplitPartSlot.Second, Pixels(value = editorOffset.value.toDouble()))
              }
              leftMiddleSplitState.value = it
            },
            left = left,
            middle = middle,
            hscrolls = hscrolls,
            focusedElement = when (conflictDiff.partEditor) {
              // Any other part editor gives null, so the sub-editor receives no focused delta
              // element.
              DiffPartEditor.ThreeWayEditors.Left -> focusedElement.value
              else -> null
            },
            rightAsMiddle = false,
            sidePadding = sidePadding,
          )
        }

        // Drawn after the sub-editor in the same overlay host, using the editor offset as its
        // overlay offset.
        conflict(
          overlayOffset = editorOffset,
          pluginScope = pluginScope,
          conflictDiff = conflictDiff,
          stickyButtonsModifier = stickyButtonsModifier,
          stickyButtonsOffset = stickyButtonsOffset,
          resultFocusState = resultFocusState,
          middleRightSplitState = middleRightSplitState,
          middle = middle,
          interlineHostKey = interlineHostKey,
          right = right,
        )
      }
    }
    // Covers the whole view while the mark-as-resolved popup is open
    byEntityType(GitConflictMarkResolvedPopup::class).firstOrNull()?.takeUnless { it.closed }?.let { markResolvedPopup ->
      context.Box(with(scope) { Modifier.matchParentSize() }) {
        // The Box content receiver must also be a Noria context for this cast to succeed.
        enterScope(this as NoriaContext, 192) {
          // The delta plaque height becomes the popup's vertical offset.
          MarkAsResolvedPopup(
            pluginScope = pluginScope,
            popup = markResolvedPopup,
            conflictDiff = conflictDiff,
            yoff = deltaPlaqueHeight,
          )
        }
      }
    }
  }
}
