// Stand-in for the host editor's changes lists: deltas (changed files), their tree rows and navigation to them.
package fleet.diff.frontend

import andel.text.Text
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.applyTo
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import fleet.api.FileAddress
import fleet.api.name
import fleet.api.parent
import fleet.common.document.EditorEntity
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.testData
import fleet.frontend.navigation.NavigationParameters
import fleet.frontend.navigation.editorViewTypeId
import noria.ClosureContext
import noria.NoriaContext
import noria.UiScope
import noria.UiTree
import noria.model.Action
import noria.model.ThemeKey
import noria.model.components.TreePath
import noria.ui.components.tree.TreeItem
import noria.ui.components.tree.TreeItemOpts
import noria.ui.components.tree.TreeModel
import noria.ui.components.tree.renderTree

/** A changed file: its old and new address (null when added or removed). */
interface Delta {
  val oldPath: FileAddress?
  val newPath: FileAddress?

  /** Where to go in the file first (e.g. its first change). */
  suspend fun defaultNavigateLocation(): DeltaLocation?
}

/** The address the delta has now (the old one for a removed file). */
val Delta.path: FileAddress get() = newPath ?: oldPath ?: error("delta without a path")

@JvmName("pathOf")
fun Delta.getPath(): FileAddress = path

val Delta.id: String get() = "${oldPath ?: ""}->${newPath ?: ""}".hashCode().toUInt().toString(16)

sealed interface DeltaLocation {
  /** A line of the file on disk. */
  data class WorkingCopy(val line: Long) : DeltaLocation

  /** A line of a revision [text] of the file. */
  data class TextAndLine(val text: Text, val line: Long) : DeltaLocation
}

/** Where the editor of a file opens: the file and a line in it. */
data class FileLineLocation(val file: FileAddress, val line: Long)

/** Opens the delta's file in an editor at its default location; null for a removed file. */
suspend fun Delta.deltaNavigationParameters(editor: EditorEntity?): NavigationParameters? {
  val file = newPath ?: return null
  val line = when (val l = defaultNavigateLocation()) {
    is DeltaLocation.WorkingCopy -> l.line
    is DeltaLocation.TextAndLine -> l.line
    null -> 0L
  }
  return NavigationParameters(editorViewTypeId, FileLineLocation(file, line))
}

@JvmName("deltaNavigationParametersOf")
suspend fun deltaNavigationParameters(delta: Delta, editor: EditorEntity?): NavigationParameters? = delta.deltaNavigationParameters(editor)

/** What has the focus in a diff view: a delta's header or one of its editors. */
sealed interface GitDiffDeltaFocusElement {
  data class Delta(val fileAddress: FileAddress) : GitDiffDeltaFocusElement
  data class EditorElement(val editor: EditorEntity) : GitDiffDeltaFocusElement
}

// --- changes tree ---

/** A row of a changes tree: a changed file or a folder of them. */
interface ChangedItem {
  val key: Any
  val name: String
  val icon: ThemeKey<String>?
  val fileAddress: FileAddress

  fun toTreeItem(startPadding: Dp, offset: ClosureContext.(Int) -> Dp, showHint: Boolean): TreeItem<ChangedItem>

  fun RowScope.render(showHint: Boolean, colors: ItemCellColors, opts: TreeItemOpts)
}

interface ChangedFileItem : ChangedItem {
  val delta: Delta
}

interface ChangedDirectoryItem : ChangedItem {
  val workspaceRoot: FileAddress
  val status: fleet.frontend.VcsStatus
  val path: String
  val size: Int
  val children: List<ChangedItem>
}

data class ChangedItemDisplayOpts(val detailed: Boolean, val showHint: Boolean, val isDirectory: Boolean, val startPadding: Dp)

/** Ids under which a changes tree publishes its model and focus for tests. */
data class ChangesTreeTestDataKeys(val treeModel: Any?, val treeFocus: Any?)

/** One row of a changes tree: the item's own rendering, then its [controls] (given a row height). */
fun ChangedItem(
  treePath: TreePath,
  treeOpts: TreeItemOpts,
  item: ChangedItem,
  opts: ChangedItemDisplayOpts,
  modifier: Modifier = Modifier,
  controls: (NoriaContext.(Dp, ItemCellColors) -> Unit)? = null,
) {
  val colors = itemCellColors(treeOpts)
  UiTree.node("row", item.name) {
    UiTree.currentNode?.let { modifier.applyTo(it) }
    with(item) { UiScope.render(opts.showHint, colors, treeOpts) }
    controls?.invoke(UiScope, Dp(24f), colors)
  }
}

/** A tree of changed files; [actions] are offered on its rows. */
fun NoriaContext.changesTreeView(
  model: TreeModel<Any>,
  actions: List<Action> = emptyList(),
  modifier: Modifier = Modifier,
  testDataKeys: ChangesTreeTestDataKeys? = null,
  deltas: List<Delta> = emptyList(),
) {
  renderTree(model, actions, testDataKeys?.let { modifier.testData(it.treeModel, model) } ?: modifier)
}

/** The folder [file] relative to [root] ("" for the root itself), as dimmed text. */
fun NoriaContext.RelativePath(file: FileAddress, root: FileAddress, color: Color? = null) {
  val rel = file.path.relativeSegmentsTo(root.path).joinToString("/")
  UiTree.node("text", if (file == root) "" else rel.ifEmpty { file.toString() })
}

/** "moved from <old>" after a moved file's name. */
fun NoriaContext.MovedFileAddress(newFile: FileAddress, oldFile: FileAddress, workspace: FileAddress,
                                  nameColor: Color? = null, relativePathColor: Color? = null) {
  val rel = oldFile.path.relativeSegmentsTo(workspace.path).joinToString("/").ifEmpty { oldFile.toString() }
  UiTree.node("text", if (oldFile.parent == newFile.parent) "renamed from ${oldFile.name}" else "moved from $rel")
}

fun NoriaContext.MovedFileAddress(source: FileAddress, target: FileAddress, root: FileAddress, color: Color? = null,
                                  textDimmedColor: Color? = null, unused: Unit = Unit) =
  MovedFileAddress(newFile = source, oldFile = target, workspace = root, nameColor = color, relativePathColor = textDimmedColor)
