/*
 * Used as the content of a box. Each invocation builds a one-item accept menu from the values
 * captured when the lambda was constructed, so the enabled state shows the auto-resolvable state
 * from that moment.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.MenuItem
import fleet.diff.ThreeSideDiffSide
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.StateCell

/**
 * Sticky bar of the result column: accepts the non-conflicting changes of both sides at once.
 */
internal class StickyButtonsContentLambda(
  private val stickyButtonsModifier: Modifier,
  private val hasUnresolvedAutoResolvable: Boolean,
  private val pluginScope: PluginScope,
  private val conflictDiff: GitConflictDiffEntity,
  private val resultFocusState: StateCell<ResultEditorFocus>,
) : (BoxScope) -> Unit {
  override fun invoke(boxScope: BoxScope) {
    // The menu is labelled for the result column.
    boxScope.acceptButtonsMenu(stickyButtonsModifier, "Result", listOf(
      MenuItem.Action(
        label = "Accept Non-Conflicting Changes from Both Sides",
        enabled = hasUnresolvedAutoResolvable,
        action = {
          pluginScope.saga(conflictDiff) {
            // Runs inside a saga on the conflict diff, so the merge happens in that saga.
            mergeSimpleChanges(pluginScope, conflictDiff, ThreeSideDiffSide.BASE)
            // This focus request comes after the merge, so the result editor asks for focus once
            // the merged text has been written.
            resultFocusState.setNeedFocus(true)
          }
        }
      )
    ))
  }
}
