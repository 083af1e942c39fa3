/*
 * Emits the commit view for a changes tab inside one enter/exit scope pair, reading the settings
 * from ChangesViewSettingsEntity.single() on each invocation.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.impl.Runtime

private class ChangesViewCommitLambda(
  private val pluginScope: PluginScope,
  private val tab: GitChangesTabEntity,
) : (NoriaContext) -> Unit {
  override fun invoke(noriaContext: NoriaContext) {
    Runtime.enterScope(noriaContext, 34)
    noriaContext.commitView(pluginScope, tab, ChangesViewSettingsEntity.single())
    Runtime.exitScope(noriaContext)
  }
}
