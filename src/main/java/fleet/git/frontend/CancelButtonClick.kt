/*
 * Handles the Cancel click by passing CloseDialogFromCancel to pluginScope.changeAsync rather than
 * closing the dialog inside the handler.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope

import noria.ui.events.HandlerScope

internal class CancelButtonClick(
  private val pluginScope: PluginScope,
  private val dialog: GitBranchSetRemoteDialog,
) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    pluginScope.changeAsync(CloseDialogFromCancel(dialog))
  }
}
