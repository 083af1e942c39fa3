/*
 * Forwards a button click to the action's buttonHandler, passing along the handler scope's action
 * context.
 */
package fleet.git.frontend

import noria.ui.events.HandlerScope

internal class CommitActionHandler(
  private val action: CommitViewAction,
) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    action.buttonHandler(handlerScope.actionContext)
  }
}
