/*
 * Handles a click on a conflict link by launching a saga in the plugin scope that runs
 * markResolvedAction for the bound item.
 */
package fleet.git.frontend

import fleet.diff.frontend.ChangedItem
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.ui.events.HandlerScope

internal class ConflictControlsLinkHandler(
  private val pluginScope: PluginScope,
  private val item: ChangedItem,
) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    pluginScope.saga { pluginScope.markResolvedAction(item) }
  }
}
