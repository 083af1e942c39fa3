/*
 * Models a directory node in a commit's changed-files tree, holding its child items and a file
 * count. It builds an always-expanded tree item whose child trees are made up front from the
 * children. Its trailing content and row rendering show the directory name, with an optional
 * file-count hint.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import com.intellij.openapi.util.text.Strings
import fleet.api.FileAddress
import fleet.compose.theme.components.ItemCellColors
import fleet.diff.frontend.ChangedDirectoryItem
import fleet.diff.frontend.ChangedItem
import fleet.diff.frontend.ChangedItemDisplayOpts
import fleet.frontend.VcsStatus
import noria.ClosureContext
import noria.model.ThemeKey
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts

internal class GitCommitDirectory(
  override val fileAddress: FileAddress,
  override val workspaceRoot: FileAddress,
  override val path: String,
  override val size: Int,
  override val children: List<ChangedItem>,
) : ChangedDirectoryItem {
  /**
   * The path is used both as the tree key and as the displayed name.
   */
  override val key: String = path
  override val name = path
  /**
   * Directories have no VCS status or icon of their own.
   */
  override val status = VcsStatus.Unchanged

  override val icon: ThemeKey<String>? = null

  override fun toTreeItem(startPadding: Dp, offset: ClosureContext.(Int) -> Dp, showHint: Boolean): TreeItem<ChangedItem> {
    // Child trees are built once here, not inside the children lambda. Only directory children get
    // showHint set to true, so file rows never show a count hint.
    val childTrees = children.map { it.toTreeItem(startPadding, offset, showHint = it is ChangedDirectoryItem) }

    return TreeItem(
      key = key,
      value = this@GitCommitDirectory,
      type = "dir",
      isDirectory = true,
      initialExpanded = true,
      indentation = offset,
      children = { childTrees },
      text = name,
      renderTrailingContent = { treePath, treeItemOpts ->
        ChangedItem(treePath, treeItemOpts, this@GitCommitDirectory,
                    ChangedItemDisplayOpts(false, showHint, true, startPadding))
      }
    )
  }

  @Composable
  override fun RowScope.render(showHint: Boolean, colors: ItemCellColors, opts: TreeItemOpts) {
    // For example, a size of 1 gives "1 file" and a size of 3 gives "3 " followed by the
    // pluralized word. A size of 0 also takes the plural branch.
    val hint = if (showHint) {
      "$size ${if (size == 1) "file" else Strings.pluralize("file")}"
    }
    else null
    renderNameAndHint(name, hint, colors, opts)
  }
}
