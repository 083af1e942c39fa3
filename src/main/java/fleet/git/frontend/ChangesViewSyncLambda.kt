/*
 * Shows the sync view only when the sync lists have a non-null outgoing value; otherwise nothing
 * is emitted. The incoming value is passed on without a check.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.impl.Runtime

internal class ChangesViewSyncLambda(
  private val syncLists: GitSyncListsEntity,
  private val pluginScope: PluginScope,
  private val tab: GitChangesTabEntity,
) : (NoriaContext) -> Unit {
  override fun invoke(noriaContext: NoriaContext) {
    syncLists.outgoing?.let {
      Runtime.enterScope(noriaContext, 35)
      noriaContext.syncView(pluginScope, tab, syncLists, it, syncLists.incoming)
      Runtime.exitScope(noriaContext)
    }
  }
}
