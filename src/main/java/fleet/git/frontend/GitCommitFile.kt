/*
 * Adapts a GitDelta into the changed-file item shown in diff trees. Its status, paths, name and
 * icon are read from the delta once, at construction. toTreeItem wraps the item in a TreeItem
 * whose row is a ChangedItem, and render draws the row through renderNameAndMoved using the delta
 * and worktree root.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import fleet.api.FileAddress
import fleet.api.name
import fleet.compose.theme.components.ItemCellColors
import fleet.diff.frontend.ChangedFileItem
import fleet.diff.frontend.ChangedItem
import fleet.diff.frontend.ChangedItemDisplayOpts
import fleet.diff.frontend.path
import fleet.frontend.VcsStatus
import fleet.frontend.fsd.fileIcon

import noria.ClosureContext
import noria.model.ThemeKey
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts

class GitCommitFile(override val delta: GitDelta) : ChangedFileItem {

  val status: VcsStatus = delta.vcsStatus
  override val fileAddress: FileAddress = delta.path
  val workspaceRoot: FileAddress = delta.repository.worktree
  val oldFileAddress: FileAddress? = delta.oldPath

  /**
   * The key is the path's string form, so deltas with the same path give equal tree keys.
   */
  override val key: Any = fileAddress.toString()
  override val name: String = fileAddress.name
  override val icon: ThemeKey<String> = fileIcon(fileAddress)

  /**
   * Only startPadding and showHint reach ChangedItemDisplayOpts; the other two options are fixed
   * at false.
   */
  override fun toTreeItem(
    startPadding: Dp,
    offset: ClosureContext.(Int) -> Dp,
    showHint: Boolean
  ): TreeItem<ChangedItem> = TreeItem(
    key = key,
    data = this,
    itemKey = "item",
    false,
    offset = offset,
    name = name
  ) { treePath, opts ->
    ChangedItem(treePath, opts, this@GitCommitFile, ChangedItemDisplayOpts(false, showHint, false, startPadding))
  }

  @Composable
  override fun RowScope.render(showHint: Boolean, colors: ItemCellColors, opts: TreeItemOpts): Unit {
    renderNameAndMoved(delta, workspaceRoot, colors, opts, showHint)
  }
}
