/*
 * Builds the tree model for a commit's changed files and the text shown in its rows.
 * commitFilesModel puts the given file trees under a hidden root folder and keeps the tree state
 * under the parent entity. It turns Enter and click events into calls to onClick, passing the
 * window entity and the chosen ChangedItems. renderNameAndMoved and renderNameAndHint draw row
 * labels and highlight the parts that match the current search.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.Entity

import fleet.api.FileAddress
import fleet.api.name
import fleet.api.parent
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.text.TextSpec
import fleet.diff.frontend.ChangedItem
import fleet.diff.frontend.Delta
import fleet.diff.frontend.MovedFileAddress
import fleet.diff.frontend.RelativePath
import fleet.diff.frontend.path
import fleet.frontend.actions.getWindowEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.ui.db.durableState
import fleet.git.protocol.GitFileStatus

import noria.NoriaContext
import noria.model.Propagate
import noria.model.ThemeKey
import noria.model.components.TreeState
import noria.ui.components.list.SpeedSearchOptions
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.TreeViewOptions
import noria.ui.components.tree.noXOffset
import noria.ui.components.tree.treeModel
import noria.ui.components.tree.TreeModel

@Composable
fun NoriaContext.commitFilesModel(
  parent: Entity,
  fileTrees: List<TreeItem<*>>,
  onClick: (windowEntity: WindowEntity, changedItems: List<ChangedItem>, isMultiple: Boolean) -> Unit,
): TreeModel<Any> {
  // The state is looked up by the parent entity plus the "changesTree" namespace, so trees opened
  // for different parents keep separate expansion and selection.
  val treeState = durableState(parent, nameSpace = "changesTree") { TreeState<Nothing>() }
  // This root is never shown as an item and can't be selected; it only groups fileTrees, and it
  // starts expanded so the file trees are visible at once.
  val root = TreeItem<Unit>(
    "root",
    Unit,
    "root",
    isFolder = true,
    selectableAsItem = false,
    renderIcon = { _, _ -> },
    children = { fileTrees },
    expandedByDefault = true,
    offsetProvider = noXOffset,
    speedSearchText = "",
  )

  // Both callbacks cast every selected item to ChangedItem, so any selectable item in fileTrees
  // must carry a ChangedItem or the cast throws. Enter passes isMultiple as true and a click
  // passes false. onClick returns Propagate.STOP so the click is not handled any further.
  return treeModel(
    root = root,
    opts = TreeViewOptions(
      multiSelection = true,
      allowResizingColumns = false,
      speedSearch = SpeedSearchOptions.Default(padding = PaddingValues(start = 8.dp, top = 2.dp, end = 48.dp, bottom = 8.dp)),
      openOnSelectionChange = true,
      expandOnDoubleClick = true,
    ),
    state = treeState,
    onEnter = { selectedItems ->
      val windowEntity = actionContext.getWindowEntity()
      onClick(windowEntity, selectedItems.map { it.item as ChangedItem }, true)
    },
    onClick = { confirmedItems ->
      val windowEntity = actionContext.getWindowEntity()
      onClick(windowEntity, confirmedItems.map { it.item as ChangedItem }, false)
      Propagate.STOP
    }
  )
}

@Composable
fun RowScope.renderNameAndMoved(
  delta: GitDelta,
  workspace: FileAddress,
  colors: ItemCellColors,
  opts: TreeItemOpts,
  renderParent: Boolean,
  namePrefix: String = "",
) {
  // The GitDelta must also be a Delta at runtime, or this cast throws before anything is drawn.
  val fileAddress = (delta as Delta).path

  Row(verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(4.dp)) {
    // namePrefix is joined to the file name before matching, so the highlighting also covers the
    // prefix.
    UiText(
      buildStringWithMatcher("$namePrefix${fileAddress.name}",
                             matcher = opts.matcher,
                             regexTextSpec = colors.text),
      paragraphStyle = NoriaParagraphStyle.oneLine
    )

    // The parent path appears only when renderParent is true and the path has a parent.
    if (renderParent) {
      fileAddress.parent?.let { parent ->
        RelativePath(parent, workspace, color = colors.secondaryText)
      }
    }

    // The old path is kept only for Moved files; for every other status it is null and no moved
    // label is drawn.
    val oldAddress = delta.oldPath.takeIf { delta.status == GitFileStatus.Moved }

    oldAddress?.let {
      MovedFileAddress(newFile = fileAddress,
                       oldFile = it,
                       workspace = workspace,
                       nameColor = colors.text,
                       relativePathColor = colors.secondaryText)
    }

  }
}

@Composable
fun RowScope.renderNameAndHint(
  name: String,
  hint: String?,
  colors: ItemCellColors,
  opts: TreeItemOpts,
  nameStyle: ThemeKey<TextSpec> = TextStyleKeys.default,
) {
  // Unlike the one-line file name above, this name may wrap onto several lines.
  UiText(
    buildStringWithMatcher(name,
                           matcher = opts.matcher,
                           regexTextSpec = colors.text,
                           style = nameStyle),
    paragraphStyle = NoriaParagraphStyle.multiline
  )
  // A null hint adds neither the 8dp spacer nor any text.
  if (hint != null) {
    Spacer(Modifier.width(8.dp))
    UiText(hint, color = colors.secondaryText)
  }
}
