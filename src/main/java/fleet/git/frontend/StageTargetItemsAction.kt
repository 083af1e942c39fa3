/*
 * Turns an action invocation into staging work: it starts a saga in the plugin scope that stages
 * the target tree items.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.model.ActionContext
import noria.ui.components.tree.TreeItem

internal class StageTargetItemsAction(
  private val pluginScope: PluginScope,
  private val targetTreeItems: List<TreeItem<StageableItem>>,
) : (ActionContext) -> Unit {
  override fun invoke(context: ActionContext) {
    // The saga's receiver is handed on as the coroutine scope.
    pluginScope.saga { StageTargetItemsSaga(targetTreeItems).invoke(this) }
  }
}
