/*
 * A changed directory in the staging tree, shown as a row and turned into an expandable tree item.
 * Its row puts the name and an optional file-count hint inside busy text, and row modifiers and
 * controls come from the functions passed to the constructor. Staging and resolving act on the
 * files list, handing each file's VCS status to toggleStatus or markFilesResolved.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.intellij.openapi.util.text.Strings

import fleet.api.FileAddress
import fleet.compose.theme.components.ItemCellColors
import fleet.diff.frontend.ChangedDirectoryItem
import fleet.diff.frontend.ChangedItem
import fleet.diff.frontend.ChangedItemDisplayOpts
import fleet.frontend.LocalPluginScope
import fleet.frontend.VcsStatus
import fleet.kernel.plugins.PluginScope

import noria.ClosureContext
import noria.NoriaContext
import noria.model.ThemeKey
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts

internal abstract class StageableDirectory(
  override val fileAddress: FileAddress,
  override val workspaceRoot: FileAddress,
  override val path: String,
  override val size: Int,
  override val children: List<ChangedItem>,
  val files: List<StageableFile>,
  private val makeModifier: (TreeItem<out ChangedItem>, Boolean, PluginScope) -> Modifier,
  private val renderControls: @Composable NoriaContext.(ItemCellColors, ChangedItem, Boolean) -> Unit,
) : StageableItem, ChangedDirectoryItem {
  /**
   * Key and display name both equal the path, so two directories with the same path get the same
   * key.
   */
  override val key: String = path
  override val name: String = path
  /**
   * The directory reports Unchanged whatever its files' statuses are.
   */
  override val status: VcsStatus = VcsStatus.Unchanged

  @Composable
  override fun RowScope.render(showHint: Boolean, colors: ItemCellColors, opts: TreeItemOpts) {
    renderBusyText(busy, colors) { busyColors ->
      val secondaryText =
        if (showHint) "$size ${if (size == 1) "file" else Strings.pluralize("file")}"
        else null
      renderNameAndHint(name, secondaryText, busyColors, opts)
    }
  }

  override val icon: ThemeKey<String>? = null

  override fun toTreeItem(startPadding: Dp, offset: ClosureContext.(Int) -> Dp, showHint: Boolean): TreeItem<ChangedItem> {
    val childTrees = children.map { item ->
      item.toTreeItem(startPadding, offset, showHint = item as? ChangedDirectoryItem != null)
    }
    // The renderer passes the tree item itself to makeModifier, so it is assigned before use.
    lateinit var treeItem: TreeItem<ChangedItem>
    // The child trees are built once, above, and the children lambda returns that same list on
    // every call.
    treeItem = TreeItem<ChangedItem>(
      key,
      payload = this,
      type = "dir",
      expandable = true,
      hasChildren = true,
      offset = offset,
      children = { childTrees },
      name = name,
      compose = { treePath, treeItemOpts ->
        StageableItem(treePath,
                      treeItemOpts,
                      item = this@StageableDirectory,
                      opts = ChangedItemDisplayOpts(false, showHint, true, startPadding),
                      modifier = makeModifier(treeItem, treeItemOpts.isCursor, LocalPluginScope.current),
                      renderControls = renderControls)
      },
    )
    return treeItem
  }

  override suspend fun setStaged(staged: Boolean) {
    // Uses files rather than children, so every status passed comes from a StageableFile.
    val statuses = files.map { it.vcsStatus }
    toggleStatus(statuses, staged)
  }

  override suspend fun markResolved() {
    markFilesResolved(files.map { it.vcsStatus })
  }
}
