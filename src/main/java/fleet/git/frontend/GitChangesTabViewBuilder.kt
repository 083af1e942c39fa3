/*
 * Builds the view for a Git changes tab that cannot be closed and that reports its current and
 * persisted location from the tab entity. Navigation binds a tab with no repository to the
 * requested one. The renderer shows a placeholder until both a repository and its sync lists are
 * set, and then shows the changes view.
 */
package fleet.git.frontend

import fleet.frontend.icons.IconKeys
import fleet.frontend.navigation.Navigation
import fleet.frontend.navigation.Renderer
import fleet.frontend.navigation.ViewBuilder
import fleet.frontend.navigation.ViewHandle
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope

internal fun ViewBuilder<GitChangesTabLocation>.gitChangesTabView(tab: GitChangesTabEntity, fullTabName: String, pluginScope: PluginScope, viewHandle: ViewHandle<GitChangesTabLocation>): Renderer {
    saveSensitive = true
    closingPolicy {
        allowClosingByButton = false
        allowClosingByShortcut = false
        canBeAutomaticallyClosed {
            false
        }
    }
    // Requests for Empty, or for a tab that is already bound, give a navigation that does nothing.
    navigationSupport { newLocation ->
        val currentLocation = tab.currentLocation()
        // Only a tab without a repository gets bound to the requested one
        if (newLocation is GitChangesTabLocation.Empty) {
            Navigation {}
        }
        else if (currentLocation is GitChangesTabLocation.Empty) {
            Navigation {
                (newLocation as GitChangesTabLocation.Repository).let {
                    // Waits for the repository of the requested worktree, then stores it in the
                    // tab inside change.
                    val repository = waitRepository(it.worktree)
                    change {
                        updateGitChangesTab(tab, repository)
                    }
                }
            }
        }
        else {
            Navigation {}
        }
    }
    currentLocation { tab.currentLocation() }
    persistentLocation { tab.currentLocation() }
    return Renderer {
        val selectedRepository = tab.selectedRepository
        val syncLists = tab.syncLists
        // A missing repository shows the VCS icon, and a repository without sync lists shows the
        // history icon.
        if (selectedRepository == null) {
            uninitializedRepositoryPlaceholder(IconKeys.Vcs.vcs, fullTabName)
        }
        else if (syncLists == null) {
            uninitializedRepositoryPlaceholder(IconKeys.Vcs.history, fullTabName)
        }
        else {
            changesView(pluginScope, tab, syncLists)
        }
    }
}
