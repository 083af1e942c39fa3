/*
 * Builds the view for a Git history tab from a location. It first creates the tab entity inside a
 * change block, and for a repository location it waits until a repository is known. It then
 * attaches closing, navigation and location handling, plus a renderer that shows a placeholder
 * until a repository and list exist.
 */
package fleet.git.frontend

import fleet.frontend.icons.IconKeys
import fleet.frontend.navigation.View
import fleet.frontend.navigation.ViewTypeBuilder
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.waitFor

internal suspend fun historyTabView(
  gitHistoryTabEntityViewType: ViewTypeBuilder<GitHistoryTabLocation>,
  fullTabName: String,
  pluginScope: PluginScope,
  location: GitHistoryTabLocation,
): View<GitHistoryTabLocation> {
  val gitHistoryTabEntity = when (location) {
    is GitHistoryTabLocation.Empty -> change {
      createEmptyHistoryTab(null)
    }
    is GitHistoryTabLocation.Repository -> {
      // wait until at least one repository is known before creating the tab
      waitFor {
        repositories().isNotEmpty()
      }
      change {
        // The update runs in the same change block as creation, so both happen in one step.
        createEmptyHistoryTab(location.worktree).also {
          updateHistoryTab(it, location)
        }
      }
    }
  }

  return gitHistoryTabEntityViewType.View(gitHistoryTabEntity) {
    // The closing policy is built from the initial location, not from the entity's later state.
    closingPolicy(GitHistoryTabClosingPolicy(location))
    navigationSupport(GitHistoryTabNavigationResolver(gitHistoryTabEntity))
    currentLocation(GitHistoryTabCurrentLocation(gitHistoryTabEntity))
    // This lambda reads the entity each time, so the saved location follows navigation done after
    // creation.
    persistentLocation { gitHistoryTabEntity.currentLocation() }

    Renderer {
      val selectedRepository = gitHistoryTabEntity.filters.selectedRepository
      val list = gitHistoryTabEntity.list

      // Both null cases show the same placeholder, so gitLogView only receives a non-null list.
      when {
        selectedRepository == null -> uninitializedRepositoryPlaceholder(IconKeys.Vcs.history, fullTabName)
        list == null -> uninitializedRepositoryPlaceholder(IconKeys.Vcs.history, fullTabName)
        else -> {
          gitLogView(pluginScope, gitHistoryTabEntity, list)
        }
      }
    }
  }
}
