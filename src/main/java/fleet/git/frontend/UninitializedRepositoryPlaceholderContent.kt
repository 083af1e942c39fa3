/*
 * Draws one action button, labelled "Create Git Repository" and bound to the GitInit action id,
 * inside its own enterScope/exitScope pair.
 */
package fleet.git.frontend

import fleet.frontend.ui.components.actionButton
import fleet.frontend.ui.triggers.GitActionId
import noria.NoriaContext
import noria.impl.Runtime.enterScope
import noria.impl.Runtime.exitScope

internal object UninitializedRepositoryPlaceholderContent : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    enterScope(context, 509)
    context.actionButton(GitActionId.GitInit.id, "Create Git Repository")
    exitScope(context)
  }
}
