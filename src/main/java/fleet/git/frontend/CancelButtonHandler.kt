/*
 * Click handler for Cancel: it launches a saga on the plugin scope that applies CloseDialogChange
 * for the dialog.
 */
package fleet.git.frontend

import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga

import kotlinx.coroutines.CoroutineScope

import noria.ui.events.HandlerScope

internal class CancelButtonHandler(
  private val pluginScope: PluginScope,
  private val dialog: GitSetUserDialogEntity,
) : (HandlerScope) -> Unit {
  override fun invoke(it: HandlerScope) {
    (pluginScope as CoroutineScope).saga {
      change(CloseDialogChange(dialog))
    }
  }
}
