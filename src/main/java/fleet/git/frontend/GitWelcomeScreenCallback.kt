/*
 * Opens the welcome screen in the required window with navigation params carrying "action" to
 * "git", and picks which item starts selected. A supervised ship state takes precedence over the
 * perform scope's ship host. With neither, recent workspaces are selected.
 */
package fleet.git.frontend

import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.dock.connectors.WelcomeScreenNavigationParams
import fleet.frontend.connection.SupervisedShipStateEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.util.launchWelcomeScreen
import fleet.kernel.plugins.PluginScope
import fleet.supervisor.api.ShipHostEntity
import noria.model.PerformScope
import noria.model.Requirement

internal class GitWelcomeScreenCallback(
  private val shipHost: Requirement<ShipHostEntity>,
  private val pluginScope: PluginScope,
  private val window: Requirement<WindowEntity>,
) : (PerformScope) -> Unit {
  override fun invoke(performScope: PerformScope) {
    val supervisedShipState = SupervisedShipStateEntity.singleOrNull()?.value
    val currentShipHost = performScope.getValue(shipHost)
    // Both host branches build the same key type. The supervisor key comes from shipParams in one
    // branch and from supervisorKey.key in the other.
    val initialItem = if (supervisedShipState != null) {
      WelcomeScreenItemKey.Host(supervisedShipState.shipParams.hostId, supervisedShipState.shipParams.supervisorKey)
    }
    else if (currentShipHost != null) {
      WelcomeScreenItemKey.Host(currentShipHost.hostId, currentShipHost.supervisorKey.key)
    }
    else WelcomeScreenItemKey.RecentWorkspaces
    // The window requirement is resolved when the callback runs, and the plugin scope from
    // construction is passed through.
    launchWelcomeScreen(
      pluginScope, performScope.getValue(window), WelcomeScreenNavigationParams(initialItem, mapOf("action" to "git"))
    )
  }
}
