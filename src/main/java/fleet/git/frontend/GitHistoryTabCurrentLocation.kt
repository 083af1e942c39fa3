/*
 * Recomputes a history tab's location from its entity on every call.
 */
package fleet.git.frontend

internal class GitHistoryTabCurrentLocation(private val tab: GitHistoryTabEntity) : () -> GitHistoryTabLocation {
  override fun invoke(): GitHistoryTabLocation = tab.currentLocation()
}
