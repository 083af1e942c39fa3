/*
 * Turns a Git action into a confirm-dialog action. The button handler fires the ConfirmDialog
 * trigger, the same trigger this action binds as its shortcut, and the action's callback then runs
 * onConfirm.
 */
package fleet.git.frontend

import fleet.frontend.ui.triggers.GitActionId
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.ActionContext
import noria.model.CommonTrigger
import noria.model.buildAction
import noria.model.performAction

internal class ConfirmAction(
  override val name: String,
  override val enabled: Boolean,
  private val action: GitActionId,
  val onConfirm: suspend (PluginScope) -> Unit,
) : CommitViewAction {
  override fun toContextAction(pluginScope: PluginScope): Action = buildAction(action.id, name) {
    shortcut(CommonTrigger.ConfirmDialog)
    dynamic {
      // Disabled instances are hidden, not just greyed out.
      setHidden(!this@ConfirmAction.enabled)
      callback {
        // Launched so the suspending handler runs without blocking the callback.
        coroutineScope.launch { onConfirm(pluginScope) }
      }
    }
  }

  override fun buttonHandler(actionContext: ActionContext) {
    actionContext.performAction(CommonTrigger.ConfirmDialog)
  }
}
