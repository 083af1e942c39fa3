/*
 * Handles submitted path-filter text inside a saga. Blank text selects All, and text that resolves
 * to an existing path under the repository becomes a user path. Any other text sets the error flag
 * and stops there. A valid filter is added to recent paths if new, then set on the commit list
 * within a change through applyFilters, and afterwards the popup is closed.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import fleet.api.exists
import fleet.api.resolveChild
import fleet.common.FsService
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.StateCell
import noria.model.CommonTrigger
import noria.model.performAction
import noria.ui.events.HandlerScope

internal class PathFilterTextInputModel(
  private val pluginScope: PluginScope,
  private val repositoryFileAddress: FileAddress,
  private val fsService: FsService,
  private val errorState: StateCell<Boolean>,
  private val list: GitCommitListEntity,
  private val filtersState: FiltersState,
  private val recentPaths: List<GitPathFilter>,
  private val recentPathsState: StateCell<List<GitPathFilter>>,
) : (HandlerScope, String) -> Unit {
  override fun invoke(scope: HandlerScope, text: String) {
    pluginScope.saga {
      // Resolution happens even for blank text, but the result is used only when the text is
      // non-blank.
      val userPath = resolveChild(repositoryFileAddress, text)
      val newPathFilter = if (text.isBlank()) {
        GitPathFilter.All
      } else {
        // Relative text such as "src" is checked as a child of the repository root.
        if (fsService.exists(userPath.path)) {
          GitPathFilter.UserPath(userPath)
        } else {
          // Path does not exist: flag the input as invalid and keep the popup open
          errorState.update { true }
          return@saga null
        }
      }
      change {
        applyFilters(list, filtersState) {
          // Membership is tested against the list passed at construction.
          if (newPathFilter !in recentPaths) {
            recentPathsState.update { it + newPathFilter }
          }
          list.pathFilter = newPathFilter
        }
      }
      // Reached only after a blank or existing path has been applied.
      scope.actionContext.performAction(CommonTrigger.ClosePopup)
    }
  }
}
