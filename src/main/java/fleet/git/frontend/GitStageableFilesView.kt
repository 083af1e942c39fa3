/*
 * Renders the Git changes panel as a tree of up to three sections (unresolved conflicts, changed
 * files and changes from HEAD), built from per-worktree maps of file statuses and commit files.
 * stageableFilesView builds the sections with createSections and wraps them in a tree model whose
 * open callback shows a diff in a saga. It also attaches a toggle action on the Select trigger and
 * focus data that exposes the statuses of the current selection. Each stageable section receives a
 * modifier factory and a controls renderer, which it hands down to every StageableFile it creates.
 * createSection memoizes its section and summarizes busy, enabled and checkbox state from its
 * top-level items.
 */
package fleet.git.frontend

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.Entity

import fleet.api.FileAddress
import fleet.compose.foundation.focusData
import fleet.compose.theme.components.Delayed
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.checkbox.CheckboxState
import fleet.compose.theme.components.modifiers.menu
import fleet.compose.theme.components.tinyGhostButtonStyle
import fleet.diff.frontend.ChangedItem
import fleet.diff.frontend.ChangedItemDisplayOpts
import fleet.diff.frontend.ChangesTreeTestDataKeys
import fleet.diff.frontend.changesTreeView
import fleet.frontend.localPluginScope
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.ui.triggers.GitActionId
import fleet.kernel.saga
import kotlinx.coroutines.launch
import fleet.kernel.plugins.PluginScope

import noria.ClosureContext
import noria.NoriaContext
import noria.ReadScope
import noria.memo
import noria.model.CommonTrigger
import noria.model.ThemeKey
import noria.model.buildAction
import noria.model.components.TreePath
import noria.ui.components.list.ListDataKeys
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.defaultTreeItemEndPadding
import noria.ui.components.tree.onTreeSelectionChange
import noria.ui.components.tree.noXOffset
import noria.ui.text.Link
import noria.ui.withModifier

@Composable
internal fun ColumnScope.stageableFilesView(
  pluginScope: PluginScope,
  parent: Entity,
  navigationSource: LayoutEntity?,
  changedItems: Map<FileAddress, List<FileStatusEntity>>,
  conflictItems: Map<FileAddress, List<FileStatusEntity>>,
  amendedItems: Map<FileAddress, List<GitCommitFile>>,
  groupBySettings: GroupBySettings,
  padding: Dp,
) {
  // The sections come back in the order conflicts, changed, amended, and sections that are not
  // visible are already dropped.
  val rootItems = createSections(changedItems, conflictItems, amendedItems, groupBySettings, padding)
  // The open callback reduces the chosen files to their addresses and runs showDiffView inside a
  // saga in the plugin scope, so opening a diff does not block the tree.
  val treeModel = commitFilesModel(parent, rootItems) { window, files, preview ->
    pluginScope.saga {
      showDiffView(window, files.map { it.fileAddress }, preview, navigationSource)
    }
  }
  // The action cannot run without the list's selected items; it is bound to the Select trigger and
  // toggles the staged state of every selected item.
  val toggleAction = buildAction(GitActionId.GitToggleStagedState.id, "Toggle Change") {
    val selectedItems = required(ListDataKeys.SelectedItems)
    shortcut(CommonTrigger.Select)
    callback {
      pluginScope.toggleSelectedFiles(getValue(selectedItems))
    }
  }

  changesTreeView(treeModel, listOf(toggleAction),
    Modifier
      .weight(1f)
      .focusGroup()
      .fillMaxWidth()
      .focusData {
        // Selecting a directory or section node publishes every status beneath it, because
        // fileStatusEntities expands non-file nodes.
        put(GitDataKeys.fileStatuses, fileStatusEntities(onTreeSelectionChange(treeModel)))
      },
    ChangesTreeTestDataKeys(GitChangesTestKeys.treeModel, GitChangesTestKeys.treeFocus)
  )
}

// Collects the statuses of the given files, descending into directories and sections.
@Composable
private fun ReadScope.fileStatusEntities(treeItems: List<TreeItem<*>>): List<FileStatusEntity> =
  treeItems.flatMap { i ->
    val file = i.item as? StageableFile
    // A StageableFile leaf contributes only its own status; any other node recurses into its
    // children as read in this scope. distinct() collapses a file reached both directly and
    // through its selected parent.
    if (file != null) listOf(file.vcsStatus) else fileStatusEntities(i.children(this))
  }.distinct()

/**
 * Delegates row layout to ChangedItem and fills its controls slot at the preferred row height with
 * focus data attached. A StageableFilesSection with no changes gets no controls at all.
 */
@Composable
internal fun StageableItem(
  treePath: TreePath,
  treeOpts: TreeItemOpts,
  item: ChangedItem,
  opts: ChangedItemDisplayOpts,
  modifier: Modifier = Modifier,
  renderControls: @Composable NoriaContext.(colors: ItemCellColors, item: ChangedItem, detailed: Boolean) -> Unit,
) = ChangedItem(treePath, treeOpts, item, opts, modifier) { prefHeight, colors ->
  if (!(item is StageableFilesSection && item.changes.isEmpty())) {
    withModifier(Modifier
                   .height(prefHeight)
                   .focusData {
                     StageableItemFocusData(item, treeOpts)(this)
                   }
    ) {
      StageableItemControlContent(renderControls, colors, item, treeOpts)(this)
    }
  }
}

/**
 * The context menu content is built by changedItemMenu for this specific tree item; isCursor is
 * forwarded to menu unchanged.
 */
internal fun makeChangedModifier(contextChangedTreeItem: TreeItem<out ChangedItem>, isCursor: Boolean, pluginScope: PluginScope): Modifier =
  Modifier.menu(isCursor, menuContent = changedItemMenu(contextChangedTreeItem, pluginScope))

@Composable
internal fun NoriaContext.ChangedControls(colors: ItemCellColors, item: ChangedItem, detailed: Boolean) {
  val pluginScope = localPluginScope.current
  Row(Modifier.fillMaxHeight(), propagateMinConstraints = true) {
    // An 8dp gradient from transparent to the cell fill fades the item text out under the
    // controls, so the controls do not cut it off with a hard edge.
    Box(
      modifier = Modifier
        .background(
          brush = Brush.horizontalGradient(
            colors = listOf(
              Color.Transparent,
              colors.fill,
            )
          )
        )
        .width(8.dp)
    )
    val style = tinyGhostButtonStyle()
    // The controls row is painted with the same fill and right-aligned with 2dp gaps, keeping the
    // buttons flush with the tree's end padding.
    Row(
      modifier = Modifier
        .background(colors.fill)
        .padding(start = 2.dp, end = defaultTreeItemEndPadding())
      ,
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.End)
    ) {
      ChangedControlsRowContent(detailed, item, style, pluginScope)(this)
    }
  }
}

@Composable
internal fun NoriaContext.ConflictControls(colors: ItemCellColors, item: ChangedItem, detailed: Boolean) {
  // The Mark Resolved link appears only in detailed mode and only for individual stageable items,
  // never for a section header.
  if (detailed && item is StageableItem && item !is StageableFilesSection) {
    Row(
      modifier = Modifier
        .background(colors.fill)
        .padding(end = defaultTreeItemEndPadding()),
      verticalAlignment = Alignment.CenterVertically
    ) {
      val pluginScope = localPluginScope.current
      Link("Mark Resolved") {
        // The click handler is not suspending, so the resolve action is launched as a coroutine in
        // the plugin scope.
        pluginScope.launch { pluginScope.markResolvedAction(item) }
      }
    }
  }
}

/**
 * When busy, Delayed receives the normal rendering as builder and a copy using secondaryText as
 * the text color as delayedComposable. When not busy, only the normal rendering is composed.
 */
@Composable
fun renderBusyText(busy: Boolean, colors: ItemCellColors, builder: @Composable (colors: ItemCellColors) -> Unit) {
  if (busy) {
    Delayed(builder = { builder(colors) }, delayedComposable = { builder(colors.copy(text = colors.secondaryText)) })
  }
  else {
    builder(colors)
  }
}

@Composable
private fun createSections(
  changedItems: Map<FileAddress, List<FileStatusEntity>>,
  conflictItems: Map<FileAddress, List<FileStatusEntity>>,
  amendedItems: Map<FileAddress, List<GitCommitFile>>,
  groupBySettings: GroupBySettings,
  spacing: Dp,
): List<TreeItem<Any>> {
  // Changed files passes alwaysVisible = true while conflicts passes false, so the conflicts
  // section depends on its own visible check.
  val changedFilesSection = createSection("Changed files", null, true, changedItems, groupBySettings, spacing,
                                          ChangedModifierFactory, ChangedSectionContent)
  val unresolvedConflictsSection = createSection("Resolve conflicts", IconKeys.error, false, conflictItems, groupBySettings, spacing,
                                                 ConflictsModifierFactory, ConflictsSectionContent)
  val simpleFilesSection = createAmendedSection(amendedItems, groupBySettings, spacing)

  // listOfNotNull removes sections that createSection or createAmendedSection returned as null
  // because they were not visible.
  return listOfNotNull(unresolvedConflictsSection, changedFilesSection, simpleFilesSection)
}

/**
 * The amended section wraps commit files directly. No StageableFile, modifier factory or controls
 * renderer is involved, so its rows carry no staging controls.
 */
@Composable
private fun createAmendedSection(
  items: Map<FileAddress, List<ChangedItem>>,
  settings: GroupBySettings,
  spacing: Dp,
): TreeItem<Any>? = memo {
  val allItems = mutableListOf<ChangedItem>()
  val trees =
    items.map { (worktree, treeItems) ->
      allItems.addAll(treeItems)
      // stageableFilesTreeXOffset gives the nested rows the same constant indentation as the
      // stageable trees.
      GitCommitChangesTreeBuilder(stageableFilesTreeXOffset).build(worktree, treeItems, settings.byDirectory, spacing)
    }.flatten()
  // The header itself uses noXOffset; if the section is not visible the whole function yields
  // null.
  SimpleFilesSection("Changes from HEAD", null, trees, allItems, false).takeIf { it.visible }?.toTreeItem(spacing, noXOffset, true)
}

@Composable
private fun createSection(
  title: String,
  icon: ThemeKey<String>?,
  alwaysVisible: Boolean,
  worktreeItems: Map<FileAddress, List<FileStatusEntity>>,
  settings: GroupBySettings,
  spacing: Dp,
  makeModifier: (TreeItem<out ChangedItem>, Boolean, PluginScope) -> Modifier,
  renderControls: @Composable NoriaContext.(colors: ItemCellColors, item: ChangedItem, detailed: Boolean) -> Unit,
): TreeItem<Any>? = memo {
  val allItems = mutableListOf<ChangedItem>()
  val trees =
    worktreeItems.map { (worktree, treeItems) ->
      val changedListItems = treeItems.map { StageableFile(it, makeModifier, renderControls) }
      allItems.addAll(changedListItems)
      StageableChangesTreeBuilder(makeModifier, renderControls).build(worktree, changedListItems, settings.byDirectory,
                                                                      spacing)
    }.flatten()
  // The flags are computed over the top-level tree nodes only, not over every file in allItems.
  val (busy, enabled, allChecked) =
    run {
      var busy = false
      var enabled = true
      var allChecked = 0
      var someChecked = 0
      // Top-level nodes that are not StageableItem are skipped in the counts, yet they still count
      // toward trees.size.
      trees.mapNotNull { i -> i.item as? StageableItem }.forEach { item ->
        if (item.busy) {
          busy = true
        }
        if (!item.enabled) {
          enabled = false
        }
        if (item.staged == CheckboxState.Checked) {
          allChecked += 1
        }
        if (item.staged == CheckboxState.Partial) {
          someChecked += 1
        }
      }
      // The section checkbox summarizes the staged state of its top-level items.
      val summaryCheckboxState = when {
        // Example: with 3 stageable top-level items, 3 Checked gives Checked, while 2 Checked plus
        // 1 Unchecked gives Partial. Zero Checked and zero Partial gives Unchecked. An empty tree
        // list matches 0 == 0 here and so yields Checked.
        allChecked == trees.size -> CheckboxState.Checked
        allChecked == 0 && someChecked == 0 -> CheckboxState.Unchecked
        else -> CheckboxState.Partial
      }
      Triple(busy, enabled, summaryCheckboxState)
    }
  // Here allChecked is the destructured summary CheckboxState, not the counter from the run block.
  StageableFilesSection(title, icon, busy, enabled, allChecked, trees, allItems, alwaysVisible, makeModifier, renderControls)
    .takeIf { it.visible }?.toTreeItem(spacing, noXOffset, true)
}

/**
 * The depth argument is ignored, so every level gets the same offset from
 * stageableFilesTreeXOffsetValue.
 */
private val stageableFilesTreeXOffset: ClosureContext.(Int) -> Dp = { _ ->
  stageableFilesTreeXOffsetValue()
}
