/*
 * Wraps one git file-status entity as a row in the changes tree that can be staged, marked
 * resolved and drawn. Every getter except delta and key reads vcsStatus afresh on each access, so
 * the row follows the entity's current state. toTreeItem builds the TreeItem whose render closure
 * hands this item, the caller's makeModifier and renderControls to StageableItem. render draws the
 * file name, adding a prefix when an open document for the file has unsaved edits.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.jetbrains.rhizomedb.lookupOne

import fleet.api.FileAddress
import fleet.api.name
import fleet.common.document.DocumentFileEntity
import fleet.common.document.isDirty
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.checkbox.CheckboxState
import fleet.diff.frontend.ChangedFileItem
import fleet.diff.frontend.ChangedItem
import fleet.diff.frontend.ChangedItemDisplayOpts
import fleet.frontend.VcsStatus
import fleet.frontend.fsd.fileIcon
import fleet.frontend.localPluginScope
import fleet.kernel.plugins.PluginScope

import noria.ClosureContext
import noria.NoriaContext
import noria.model.ThemeKey
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts

internal data class StageableFile(val vcsStatus: FileStatusEntity,
                                  private val makeModifier: (TreeItem<out ChangedItem>, Boolean, PluginScope) -> Modifier,
                                  private val renderControls: NoriaContext.(ItemCellColors, ChangedItem, Boolean) -> Unit) : ChangedFileItem, StageableItem {

  /**
   * Unlike the getters below, delta is computed once at construction, so it reflects vcsStatus as
   * it was then.
   */
  override val delta = GitChangesDelta(vcsStatus)
  /**
   * A single file goes through the same list-based toggleStatus path as batch staging, as a
   * one-element list.
   */
  override suspend fun setStaged(staged: Boolean) {
    toggleStatus(listOf(vcsStatus), staged)
  }

  override val key: Any = vcsStatus.eid

  override suspend fun markResolved() {
    markFilesResolved(listOf(vcsStatus))
  }

  /**
   * The row is disabled whenever its repository is locked.
   */
  override val enabled: Boolean
    get() = !vcsStatus.repo.locked

  override val name: String
    get() = vcsStatus.address.name

  override val icon: ThemeKey<String>
    get() = fileIcon(vcsStatus.address)
  override val status: VcsStatus
    get() = vcsStatus.toSimpleStatus().toVcsStatus()

  override val fileAddress: FileAddress
    get() = vcsStatus.address

  override val workspaceRoot: FileAddress
    get() = vcsStatus.repo.worktree

  override val oldFileAddress: FileAddress?
    get() = vcsStatus.oldAddress

  override val busy: Boolean
    get() = vcsStatus.busy

  override val staged: CheckboxState
    get() = vcsStatus.toCheckboxState()

  override fun toTreeItem(startPadding: Dp, offset: ClosureContext.(Int) -> Dp, showHint: Boolean): TreeItem<ChangedItem> {
    // the render closure refers back to the item it belongs to
    lateinit var treeItem: TreeItem<ChangedItem>
    // treeItem must be declared before it is assigned because makeModifier needs the item itself.
    // The render lambda only runs after assignment, so the lateinit read inside it succeeds.
    treeItem = TreeItem(key, this, "item", false,
                        name = this.name, offset = offset,
                        render = { treePath, treeOpts ->
                          StageableItem(treePath, treeOpts, this@StageableFile,
                                        opts = ChangedItemDisplayOpts(false, showHint, false, startPadding),
                                        modifier = makeModifier(treeItem, treeOpts.isCursor, localPluginScope.current),
                                        renderControls = renderControls)
                        })
    return treeItem
  }

  @Composable
  override fun RowScope.render(
    showHint: Boolean,
    colors: ItemCellColors,
    opts: TreeItemOpts,
  ) {
    // No matching document entity means the file is treated as not dirty, so no prefix is shown.
    val isDirty = lookupOne(DocumentFileEntity::fileAddress, vcsStatus.address)?.isDirty() ?: false
    val prefix = if (isDirty) "\u2022 " else ""
    renderBusyText(busy, colors) { renderNameAndMoved(delta, workspaceRoot, it, opts, showHint, prefix) }
  }

}
