/*
 * Builds the commit settings popup content: the settings list is computed in a nested scope, then
 * shown with Menu in the outer scope.
 */
package fleet.git.frontend

import fleet.compose.theme.components.Menu
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.impl.Runtime

internal class CommitSettingsMenuLambda(
  private val pluginScope: PluginScope,
  private val repositories: Set<RepositoryEntity>,
  private val settings: ChangesViewSettingsEntity,
) : (NoriaContext) -> Unit {
  override fun invoke(noriaContext: NoriaContext) {
    Runtime.enterScope(noriaContext, 49)
    // The inner scope closes before Menu is called, so only changesViewSettingsList runs inside
    // it.
    Runtime.enterScope(noriaContext, 48)
    val list = noriaContext.changesViewSettingsList(pluginScope, repositories, settings)
    Runtime.exitScope(noriaContext)
    noriaContext.Menu(list)
    Runtime.exitScope(noriaContext)
  }
}
