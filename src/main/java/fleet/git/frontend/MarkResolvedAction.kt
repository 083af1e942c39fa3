/*
 * Marks an item resolved; anything that is not a StageableItem throws ClassCastException.
 */
package fleet.git.frontend

import fleet.diff.frontend.ChangedItem
import fleet.kernel.plugins.PluginScope

internal suspend fun PluginScope.markResolvedAction(item: ChangedItem) {
  // Any other item type throws ClassCastException here.
  item as StageableItem
  item.markResolved()
}
