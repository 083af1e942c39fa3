// Stand-in for the host editor's workspace supervisor: hosts, welcome-screen items and opening a workspace.
package fleet.supervisor.api

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.api.FileAddress
import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.frontend.HostRegistry
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext

class SupervisorKey(val key: String)

/** A connection to a remote host's workspace; none exist here. */
interface ShipConnection {
  val shipsHost: ShipsHost?
}

interface ShipsHost {
  fun fsService(): fleet.common.FsService?
}

/** A machine that can run workspaces. */
interface ShipHostEntity : LegacyEntity {
  var hostId: String
  var supervisorKey: SupervisorKey
  var connection: ShipConnection?
}

/** The host whose welcome screen is shown; null means this machine. */
val localShipHost: noria.Local<ShipHostEntity?> = noria.Local { null }

/** A welcome-screen page contributed by a plug-in. */
interface WelcomeScreenItem {
  fun key(): WelcomeScreenItemKey.Custom

  fun NoriaContext.renderDetail(externalParams: Map<String, String>)
}

interface WelcomeScreenItemExtensionEntity : LegacyEntity {
  var key: WelcomeScreenItemKey.Custom
  var item: WelcomeScreenItem
}

/** Opens [root] as a workspace on a remote host: recorded for the launcher, which switches to it. */
fun openWorkspace(connection: ShipConnection, pluginScope: PluginScope, root: FileAddress, window: WindowEntity?) {
  HostRegistry.openedWorkspaces.add(root)
}
