/*
 * Action handler that runs the Git fetch action through the given action context.
 */
package fleet.git.frontend

import fleet.frontend.ui.triggers.GitActionId
import noria.model.ActionContext
import noria.model.performAction

private object RepositoryBranchesFetch : (ActionContext) -> Unit {
  override fun invoke(it: ActionContext) {
    it.performAction(GitActionId.GitFetch.id)
  }
}
