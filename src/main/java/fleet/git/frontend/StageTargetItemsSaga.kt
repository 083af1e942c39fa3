/*
 * Marks each tree item in the list as staged, in list order, by calling setStaged(true) on the
 * item it wraps; an empty list changes nothing.
 */
package fleet.git.frontend

import kotlinx.coroutines.CoroutineScope
import noria.ui.components.tree.TreeItem

internal class StageTargetItemsSaga(
  private val targetTreeItems: List<TreeItem<StageableItem>>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    targetTreeItems.forEach { treeItem ->
      val item = treeItem.item
      item.setStaged(true)
    }
  }
}
