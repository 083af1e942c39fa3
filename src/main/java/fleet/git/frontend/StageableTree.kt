package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.api.FileAddress
import fleet.api.HostId
import fleet.api.ProtocolPath
import fleet.api.parent
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.MenuScope
import fleet.compose.theme.components.checkbox.CheckboxState
import fleet.diff.frontend.ChangedItem
import fleet.diff.frontend.ChangedItemDisplayOpts
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.localPluginScope
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType
import fleet.frontend.ui.triggers.GitActionId
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.ClosureContext
import noria.NoriaContext
import noria.model.ThemeKey
import noria.model.performAction
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.noXOffset

/**
 * A row of the changes tab that can be staged: a file, a directory or a section.
 */
interface StageableItem : ChangedItem {
  /**
   * By default a row is Unchanged and is its own workspace root.
   */
  val status: fleet.frontend.VcsStatus get() = fleet.frontend.VcsStatus.Unchanged
  val workspaceRoot: FileAddress get() = fileAddress
  /** The path before a rename; directories and sections have none. */
  val oldFileAddress: FileAddress? get() = null
  /** A git command for it is pending. */
  val busy: Boolean
  /**
   * When false, the row is left out of toggleSelectedFiles and its Stage/Unstage menu item is
   * disabled.
   */
  val enabled: Boolean
  /**
   * Partial for directories and sections whose files differ.
   */
  val staged: CheckboxState

  suspend fun setStaged(staged: Boolean)

  suspend fun markResolved()
}

/** Controls drawn at the end of a row (colors, item, detailed). */
internal typealias RowControls = NoriaContext.(ItemCellColors, ChangedItem, Boolean) -> Unit

/**
 * Builds a row's modifier from its tree item, whether the row is under the cursor, and the plugin
 * scope.
 */
internal typealias RowModifier = (TreeItem<out ChangedItem>, Boolean, PluginScope) -> Modifier

/**
 * A titled section of the changes tab ("Changed files", "Resolve conflicts"); its checkbox stages
 * every file in it.
 */
internal class StageableFilesSection(
  val title: String,
  override val icon: ThemeKey<String>?,
  override val busy: Boolean,
  override val enabled: Boolean,
  override val staged: CheckboxState,
  val trees: List<TreeItem<*>>,
  val allItems: List<ChangedItem>,
  val alwaysVisible: Boolean,
  private val makeModifier: RowModifier,
  private val renderControls: RowControls,
) : StageableItem {
  override val key: Any = title
  override val name: String = title
  /**
   * The address of the first item; an empty section falls back to the local root "/".
   */
  override val fileAddress: FileAddress
    get() = allItems.firstOrNull()?.fileAddress ?: FileAddress(HostId.local, ProtocolPath.of("/"))
  val changes: List<ChangedItem> get() = allItems
  /** Drawn only when always visible or not empty. */
  val visible: Boolean get() = alwaysVisible || allItems.isNotEmpty()

  override suspend fun setStaged(staged: Boolean) {
    // Only StageableFile items are toggled, and all their statuses go to toggleStatus in one call.
    toggleStatus(allItems.filterIsInstance<StageableFile>().map { it.vcsStatus }, staged)
  }

  override suspend fun markResolved() {
    // Items are resolved one after another; an exception stops the rest.
    allItems.filterIsInstance<StageableItem>().forEach { it.markResolved() }
  }

  override fun toTreeItem(startPadding: Dp, offset: ClosureContext.(Int) -> Dp, showHint: Boolean): TreeItem<ChangedItem> {
    // lateinit lets the trailing-content lambda refer to its own tree item. The lambda must not
    // run before the assignment below.
    lateinit var treeItem: TreeItem<ChangedItem>
    // The text counts all items, for example "Changed files (3)".
    treeItem = TreeItem<ChangedItem>(
      key = key, value = this, type = "section", isDirectory = true, initialExpanded = true, indentation = offset,
      children = { trees },
      text = "$title (${allItems.size})",
      renderTrailingContent = { treePath, treeOpts ->
        StageableItem(treePath, treeOpts, this@StageableFilesSection,
                      opts = ChangedItemDisplayOpts(false, showHint, true, startPadding),
                      modifier = makeModifier(treeItem, treeOpts.isCursor, localPluginScope.current),
                      renderControls = renderControls)
      },
    )
    return treeItem
  }

  override fun RowScope.render(showHint: Boolean, colors: ItemCellColors, opts: TreeItemOpts) {
    // While busy, the title is drawn through renderBusyText.
    renderBusyText(busy, colors) { renderNameAndHint(title, null, it, opts) }
  }
}

/**
 * A titled section without checkboxes (the files of the commit being amended).
 */
internal class SimpleFilesSection(
  val title: String,
  override val icon: ThemeKey<String>?,
  val trees: List<TreeItem<*>>,
  val allItems: List<ChangedItem>,
  val alwaysVisible: Boolean,
) : ChangedItem {
  override val key: Any = title
  override val name: String = title
  override val fileAddress: FileAddress
    get() = allItems.firstOrNull()?.fileAddress ?: FileAddress(HostId.local, ProtocolPath.of("/"))
  /** Drawn only when always visible or not empty. */
  val visible: Boolean get() = alwaysVisible || allItems.isNotEmpty()

  override fun toTreeItem(startPadding: Dp, offset: ClosureContext.(Int) -> Dp, showHint: Boolean): TreeItem<ChangedItem> =
    TreeItem<ChangedItem>(
      key = key, value = this, type = "section", isDirectory = true, initialExpanded = true, indentation = offset,
      children = { trees },
      text = "$title (${allItems.size})",
      renderTrailingContent = { treePath, treeOpts ->
        ChangedItem(treePath, treeOpts, this@SimpleFilesSection, ChangedItemDisplayOpts(false, showHint, true, startPadding))
      },
    )

  override fun RowScope.render(showHint: Boolean, colors: ItemCellColors, opts: TreeItemOpts) {
    renderNameAndHint(title, null, colors, opts)
  }
}

/**
 * Files of one work tree grouped by their directory (relative to the work tree), in path order.
 */
private fun <T : ChangedItem> groupByDirectory(worktree: FileAddress, items: List<T>): List<Pair<String, List<T>>> =
  items.groupBy { item -> item.fileAddress.parent?.path?.relativeSegmentsTo(worktree.path)?.joinToString("/") ?: "" }
    .toSortedMap()
    .map { (path, files) -> path to files.sortedWith { a, b -> fileAddressComparator.compare(a.fileAddress, b.fileAddress) } }

/**
 * The tree of stageable files of one work tree: a flat list, or one directory row per directory.
 */
internal class StageableChangesTreeBuilder(
  private val makeModifier: RowModifier,
  private val renderControls: RowControls,
) {
  fun build(worktree: FileAddress, files: List<StageableFile>, byDirectory: Boolean, padding: Dp): List<TreeItem<ChangedItem>> =
    if (!byDirectory) {
      // In flat mode the files are sorted with fileAddressComparator and every row shows its hint.
      files.sortedWith { a, b -> fileAddressComparator.compare(a.fileAddress, b.fileAddress) }
        .map { it.toTreeItem(padding, noXOffset, true) }
    }
    else {
      // A file's group is its directory relative to the work tree. For example, /w/src/b.kt falls
      // under "src". Files directly in the work tree, and files whose directory gives no relative
      // path, fall under "". "" sorts first and is listed as bare rows without hints; every other
      // group becomes one directory row.
      groupByDirectory(worktree, files).flatMap { (path, dirFiles) ->
        if (path.isEmpty()) dirFiles.map { it.toTreeItem(padding, noXOffset, false) }
        else listOf(StageableFilesDirectory(worktree, path, dirFiles, makeModifier, renderControls).toTreeItem(padding, noXOffset, true))
      }
    }
}

/**
 * A directory row of the changes tab; its checkbox sums up its files.
 */
private class StageableFilesDirectory(
  worktree: FileAddress,
  path: String,
  files: List<StageableFile>,
  makeModifier: RowModifier,
  renderControls: RowControls,
) : StageableDirectory(worktree.resolve(path), worktree, path, files.size, files, files, makeModifier, renderControls) {
  /**
   * Never empty here, since groupBy makes no empty group. The directory is busy if any file is
   * busy, and enabled only when all files are enabled.
   */
  override val busy: Boolean get() = files.any { it.busy }
  override val enabled: Boolean get() = files.all { it.enabled }
  override val staged: CheckboxState
    get() = when {
      // All Checked gives Checked and all Unchecked gives Unchecked. Any mix, such as Checked with
      // Partial, gives Partial.
      files.all { it.staged == CheckboxState.Checked } -> CheckboxState.Checked
      files.all { it.staged == CheckboxState.Unchecked } -> CheckboxState.Unchecked
      else -> CheckboxState.Partial
    }
}

/**
 * The tree of the files of a commit: a flat list, or one directory row per directory.
 */
class GitCommitChangesTreeBuilder(private val xOffset: ClosureContext.(Int) -> Dp = noXOffset) {
  /**
   * Same layout as StageableChangesTreeBuilder, but indented by xOffset and with plain directory
   * rows.
   */
  fun build(worktree: FileAddress, items: List<ChangedItem>, byDirectory: Boolean, padding: Dp): List<TreeItem<ChangedItem>> =
    if (!byDirectory) {
      items.sortedWith { a, b -> fileAddressComparator.compare(a.fileAddress, b.fileAddress) }
        .map { it.toTreeItem(padding, xOffset, true) }
    }
    else {
      groupByDirectory(worktree, items).flatMap { (path, files) ->
        if (path.isEmpty()) files.map { it.toTreeItem(padding, xOffset, false) }
        else listOf(GitCommitDirectory(worktree.resolve(path), worktree, path, files.size, files).toTreeItem(padding, xOffset, true))
      }
    }
}

/** Indentation of the rows of the changes tab, past the checkbox column. */
internal fun ClosureContext.stageableFilesTreeXOffsetValue(): Dp = 20.dp

/**
 * Stages the selected rows, or unstages them when all are staged already.
 */
internal fun PluginScope.toggleSelectedFiles(selection: List<Any?>) {
  // A selection entry may be a tree item or the item itself. Anything that is not a StageableItem,
  // and any disabled item, is dropped.
  val items = selection.mapNotNull { ((it as? TreeItem<*>)?.item ?: it) as? StageableItem }.filter { it.enabled }
  if (items.isEmpty()) return
  // Unstage only when every item is Checked; one Unchecked or Partial item stages them all.
  val stage = items.any { it.staged != CheckboxState.Checked }
  // A single coroutine sets the items one after another, in selection order.
  launch { items.forEach { it.setStaged(stage) } }
}

/**
 * Context menu of a row of the changes tab: stage or unstage it, revert its files.
 */
internal fun changedItemMenu(treeItem: TreeItem<out ChangedItem>, pluginScope: PluginScope): MenuScope.() -> Any? = {
  val item = treeItem.item
  val statuses = when (item) {
    is StageableFile -> listOf(item.vcsStatus)
    is StageableDirectory -> item.files.map { it.vcsStatus }
    is StageableFilesSection -> item.allItems.filterIsInstance<StageableFile>().map { it.vcsStatus }
    else -> emptyList()
  }
  listOfNotNull(
    (item as? StageableItem)?.let { stageable ->
      MenuItem.Action(name = if (stageable.staged == CheckboxState.Checked) "Unstage" else "Stage", enabled = stageable.enabled) {
        // Runs in a new coroutine of the plugin scope, not inside the menu callback.
        pluginScope.launch { pluginScope.setStagedAction(stageable) }
      }
    },
    MenuItem.Action(name = "Revert", enabled = statuses.isNotEmpty() && statuses.none { it.repo.locked }) { context ->
      performAction(context.put(GitDataKeys.fileStatuses, statuses)
                      .put(FleetDataKeys.files, statuses.map { ContextFile(it.address, ContextFileType.File) }),
                    GitActionId.GitRevert.id)
    },
  )
}
