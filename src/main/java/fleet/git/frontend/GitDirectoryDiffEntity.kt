/*
 * Registers a left-panel "Compare" view type that, when opened for a directory location, waits for
 * its repository, creates a tab entity, loads the revision changes once and renders them in a
 * directory diff view.
 */
package fleet.git.frontend

import fleet.api.getName
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.ToolPosition
import fleet.frontend.navigation.viewType
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope

internal fun ContributionScope.registerGitDirectoryViewType(pluginScope: PluginScope) {
  viewType(gitDirectoryDiffTypeId, GitDirectoryDiffLocation.serializer()) {
    displayName = "Compare"
    icon = IconKeys.healthCheck
    defaultPosition = ToolPosition.LeftPanel
    Open { location ->
      val repository = waitRepository(location.directory)
      // The tab entity is created inside change, and the later steps read repository, directory
      // and target back from the tab rather than from location.
      val tab = change {
        new(GitDirectoryDiffTabEntity::class) {
          this.repository = repository
          tooltip = "${location.directory.getName()}: ${location.fromTitle} - ${location.toTitle}"
          directory = location.directory
          target = location.target
        }
      }

      // Loaded once per open, before the view is built, and the same result is passed to the
      // renderer.
      val changes =
        loadRevisionChangesChanges(pluginScope, tab.repository, tab.directory, tab.target)

      View(tab) {
        header {
          tooltipText = tab.tooltip
        }
        currentLocation { location }
        Renderer {
          gitDirectoryDiffView(pluginScope, tab, changes)
        }
      }
    }
  }
}
