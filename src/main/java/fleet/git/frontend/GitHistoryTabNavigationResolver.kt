package fleet.git.frontend

import fleet.frontend.navigation.Navigation
import fleet.kernel.change

internal class GitHistoryTabNavigationResolver(private val tab: GitHistoryTabEntity) : (GitHistoryTabLocation) -> Navigation? {
  /**
   * A plain repository location fills a tab that has no list yet, or is absorbed by a tab already
   * showing a repository. Filtered locations and anything else return null and are not applied to
   * this tab.
   */
  override fun invoke(newLocation: GitHistoryTabLocation): Navigation? {
    val currentLocation = tab.currentLocation()
    return when {
      newLocation is GitHistoryTabLocation.Repository && newLocation.hasFilters() -> {
        null // We do not allow to apply navigations with explicit filters to an existing tab
      }
      newLocation is GitHistoryTabLocation.Repository && tab.list == null -> {
        Navigation {
          change {
            updateHistoryTab(tab, newLocation)
          }
        }
      }
      newLocation is GitHistoryTabLocation.Repository && currentLocation is GitHistoryTabLocation.Repository -> {
        Navigation {
          // The tab already shows a repository, nothing to update
        }
      }
      else -> null
    }
  }

}
