// Stand-in for the host editor's welcome-screen keys and workspace start parameters.
package fleet.dock.connectors

/** Which welcome-screen item is shown. */
sealed class WelcomeScreenItemKey {
  data class Host(val hostId: String, val supervisorKey: String) : WelcomeScreenItemKey()
  object RecentWorkspaces : WelcomeScreenItemKey()
  data class Custom(val id: String) : WelcomeScreenItemKey()
}

object CommonWelcomeScreenItemKeys {
  val git = WelcomeScreenItemKey.Custom("git")
}

/** The item to open the welcome screen on, with extra parameters for it. */
data class WelcomeScreenNavigationParams(val initialItem: WelcomeScreenItemKey, val externalParams: Map<String, String> = emptyMap())

object LocalWorkspaceParams {
  enum class ShipStartReason { VcsClone, Open }
}
