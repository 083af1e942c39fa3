/*
 * Runs the Confirm action from the handler's action context, the same trigger the confirm action
 * binds as its shortcut.
 */
package fleet.git.frontend

import noria.model.CommonTrigger
import noria.model.performAction
import noria.ui.events.HandlerScope

internal data object CloneFromGitButtonHandler : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    performAction(handlerScope.actionContext, CommonTrigger.Confirm)
  }
}
