/*
 * Opens and registers a tab that shows Git changes as a diff view. showDiffView wraps the files to
 * expand in a location and navigates to the registered view type. The Open handler first waits for
 * a repository entity. It then creates a tab entity whose expanded map is seeded from that
 * location, and builds the tab's view. Later navigations to the open tab update that same map
 * inside a change, and its current location is rebuilt from the map's state.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.byEntityType
import fleet.api.FileAddress
import fleet.diff.frontend.newExpandedMap
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.Navigation
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.viewType
import fleet.git.frontend.Expand.Items
import fleet.git.frontend.Expand.State
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.rete.waitFor
import kotlinx.coroutines.CoroutineScope

/**
 * openNext is always the inverse of preview, so a non-preview open sets openNext to true.
 */
suspend fun showDiffView(window: WindowEntity, itemsToExpand: List<FileAddress>, preview: Boolean, source: LayoutEntity?) {
  val location = GitChangesDiffTabLocation(Expand.Items(itemsToExpand))
  navigate(
    gitChangesDiffTabViewType,
    location,
    ShowOpts(
      targetWindow = window,
      preview = preview,
      openNext = !preview,
      source = source
    )
  )
}

/**
 * Runs in one change so the entity and its expanded map are created together; Items seeds the map
 * from file addresses, while State restores an earlier state.
 */
internal suspend fun createGitDiffTab(expand: Expand): GitDiffTabEntity = change {
  new(GitDiffTabEntity::class) {
    expandedMap = when (expand) {
      is Items -> newExpandedMap(expand.items)
      is State -> newExpandedMap(expand.state)
    }
  }
}

fun ContributionScope.registerGitDiffTabViewType(pluginScope: PluginScope) {
  viewType(gitChangesDiffTabViewType, GitChangesDiffTabLocation.serializer()) {
    Open { location ->
      // the diff tab needs at least one repository to show anything
      waitFor { !byEntityType(RepositoryEntity::class).isEmpty() }
      val tab = createGitDiffTab(location.expand)
      View {
        header {
          displayName = "Changed Files"
          icon = IconKeys.Vcs.diff
        }
        statusBar {
          renderer { gitDiffStatusBar(tab.deltaFocusedElement) }
        }
        navigationSupport { location ->
          object : Navigation {
            override suspend fun CoroutineScope.navigate() {
              change {
                // Items expands the listed files within the existing map, while State replaces the
                // whole state, so the tab entity is reused rather than recreated.
                with(tab.expandedMap) {
                  when (location.expand) {
                    is Items -> expand(location.expand.items)
                    is State -> setState(location.expand.state)
                  }
                }
              }
            }
          }
        }
        closingPolicy {
          allowClosingByShortcut = true
          allowClosingByButton = true
          allowClosingByMenuAction = true
          canBeAutomaticallyClosed { true }
        }
        currentLocation {
          // Builds the location from the map's current state, not from the file list the tab
          // opened with, so it reflects later expansion changes.
          GitChangesDiffTabLocation(Expand.State(tab.expandedMap.state))
        }
        persistentLocation {
          // No persistent location is given, unlike currentLocation above.
          null
        }

        Renderer {
          // rendering
          gitDiffView(pluginScope, tab)
        }
      }
    }
  }
}
