/*
 * Flips an item's staging: Checked becomes unstaged, and any other checkbox state becomes staged.
 */
package fleet.git.frontend

import fleet.compose.theme.components.checkbox.CheckboxState
import fleet.diff.frontend.ChangedItem
import fleet.kernel.plugins.PluginScope

internal suspend fun PluginScope.setStagedAction(item: ChangedItem) {
  item as StageableItem
  // A partly staged item is not Checked, so one click stages all of it.
  val staged = if (item.staged != CheckboxState.Checked) {
    true
  }
  else {
    false
  }
  item.setStaged(staged)
}
