/*
 * Publishes focus data for a tree row: only when the row holds the cursor and its item is a
 * StageableFile does it add the file's VCS status, and, unless the file is removed, the context
 * file and navigation data.
 */
package fleet.git.frontend

import fleet.compose.foundation.FocusDataContext
import fleet.diff.frontend.ChangedItem
import fleet.frontend.VcsStatus
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType
import fleet.frontend.navigation.NavigationData
import fleet.frontend.navigation.NavigationDataKeys
import noria.ui.components.tree.TreeItemOpts

internal class StageableItemFocusData(
  private val item: ChangedItem,
  private val treeOpts: TreeItemOpts,
) : (FocusDataContext) -> Unit {
  override fun invoke(focusData: FocusDataContext) {
    // Other ChangedItem kinds, and rows without the cursor, add nothing.
    if (item is StageableFile && treeOpts.isCursor) {
      focusData.put(GitDataKeys.fileStatuses, listOf(item.vcsStatus))
      // A removed file publishes only its status; navigation is non-preview and its parameters are
      // resolved later by StageableItemNavigationParams.
      if (item.status != VcsStatus.Removed) {
        focusData.put(FleetDataKeys.files, listOf(ContextFile(item.fileAddress, ContextFileType.File)))
        focusData.put(NavigationDataKeys.navigationData, NavigationData(preview = false, navigationParameters = StageableItemNavigationParams(item)))
      }
    }
  }
}
