// Stand-in for the host editor's tree view: one "tree-item" node per visible item, with select, toggle and confirm handlers.
package noria.ui.components.tree

import androidx.compose.ui.Modifier
import androidx.compose.ui.applyTo
import androidx.compose.ui.around
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.Matcher
import kotlinx.collections.immutable.persistentHashSetOf
import noria.ClosureContext
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.UiScope
import noria.UiTree
import noria.model.Action
import noria.model.ActionRegistry
import noria.model.Propagate
import noria.model.components.TreePath
import noria.model.components.TreeState
import noria.ui.components.list.ListDataKeys
import noria.ui.components.list.SpeedSearchOptions
import noria.ui.events.HandlerScope
import noria.ui.events.handler

/** Rendering options of one tree row. */
data class TreeItemOpts(
  val depth: Int = 0,
  val isExpanded: Boolean = false,
  override val isSelected: Boolean = false,
  override val isCursor: Boolean = false,
  override val isHovered: Boolean = false,
  val matcher: Matcher? = null,
) : ItemOpts

typealias TreeRender = NoriaContext.(TreePath, TreeItemOpts) -> Unit

/** Offset that does not indent nested items. */
val noXOffset: ClosureContext.(Int) -> Dp = { 0.dp }

fun defaultTreeItemEndPadding(): Dp = 8.dp
fun NoriaContext.defaultTreeItemEndPadding(): Dp = 8.dp

/**
 * Tree node holding [item]. The constructors accept the different parameter names callers use for the same
 * things (value/data/payload, type/itemKey, text/name, render/compose/renderTrailingContent, ...).
 */
class TreeItem<out T>(
  val key: Any?,
  val item: T,
  val type: String = "item",
  val expandable: Boolean = false,
  val initialExpanded: Boolean = false,
  val offset: ClosureContext.(Int) -> Dp = noXOffset,
  private val childrenFn: (ReadScope.() -> List<TreeItem<*>>)? = null,
  val text: String = "",
  val render: TreeRender? = null,
  val selectable: Boolean = true,
  unused: Unit = Unit,
) {
  val value: T get() = item

  fun children(scope: ReadScope): List<TreeItem<*>> = childrenFn?.invoke(scope) ?: emptyList()

  constructor(
    key: Any?, value: T, type: String = "item", isDirectory: Boolean = false, initialExpanded: Boolean = false,
    indentation: ClosureContext.(Int) -> Dp = noXOffset, children: (ReadScope.() -> List<TreeItem<*>>)? = null,
    text: String = "", renderTrailingContent: TreeRender? = null,
  ) : this(key, value, type, isDirectory, initialExpanded, indentation, children, text, renderTrailingContent, true, Unit)

  constructor(
    key: Any?, data: T, itemKey: String, isFolder: Boolean, offset: ClosureContext.(Int) -> Dp = noXOffset,
    name: String = "", render: TreeRender? = null,
  ) : this(key, data, itemKey, isFolder, false, offset, null, name, render, true, Unit)

  constructor(
    key: Any?, value: T, type: String, isFolder: Boolean = false, selectableAsItem: Boolean = true,
    renderIcon: (NoriaContext.(TreePath, TreeItemOpts) -> Unit)? = null, children: (ReadScope.() -> List<TreeItem<*>>)? = null,
    expandedByDefault: Boolean = false, offsetProvider: ClosureContext.(Int) -> Dp = noXOffset, speedSearchText: String = "",
  ) : this(key, value, type, isFolder, expandedByDefault, offsetProvider, children, speedSearchText, null, selectableAsItem, Unit)

  constructor(
    key: Any?, payload: T, type: String = "item", expandable: Boolean = false, hasChildren: Boolean = false,
    offset: ClosureContext.(Int) -> Dp = noXOffset, children: (ReadScope.() -> List<TreeItem<*>>)? = null,
    name: String = "", compose: TreeRender? = null, unused: Unit = Unit, unused2: Unit = Unit,
  ) : this(key, payload, type, expandable || hasChildren, false, offset, children, name, compose, true, Unit)

  override fun toString() = "TreeItem($key)"
}

data class TreeViewOptions(
  val multiSelection: Boolean = false,
  val allowResizingColumns: Boolean = true,
  val speedSearch: SpeedSearchOptions = SpeedSearchOptions.Default(),
  val openOnSelectionChange: Boolean = false,
  val expandOnDoubleClick: Boolean = true,
)

/** Root item, expansion/selection state and handlers of a tree. */
class TreeModel<T>(
  val root: TreeItem<*>,
  val opts: TreeViewOptions,
  val state: StateCell<out TreeState<*>>,
  val onEnter: (HandlerScope.(List<TreeItem<T>>) -> Unit)?,
  val onClick: (HandlerScope.(List<TreeItem<T>>) -> Propagate)?,
) {
  @Suppress("UNCHECKED_CAST")
  private fun setState(s: TreeState<Nothing>) { (state as StateCell<TreeState<Nothing>>).value = s }

  fun isExpanded(path: TreePath, item: TreeItem<*>): Boolean =
    path in state.value.expanded || (item.initialExpanded && path !in state.value.collapsed)

  fun toggle(path: TreePath, item: TreeItem<*>) {
    val s = state.value
    setState(
      if (isExpanded(path, item)) TreeState(s.expanded - path, s.selection, s.cursor, s.collapsed + path)
      else TreeState(s.expanded + path, s.selection, s.cursor, s.collapsed - path)
    )
  }

  fun select(path: TreePath) { val s = state.value; setState(TreeState(s.expanded, setOf(path), path, s.collapsed)) }

  /** Visible rows in order: (path, item, depth); the root is shown only when selectable. */
  fun visible(scope: ReadScope = UiScope): List<Triple<TreePath, TreeItem<*>, Int>> {
    val out = ArrayList<Triple<TreePath, TreeItem<*>, Int>>()
    fun walk(path: TreePath, item: TreeItem<*>, depth: Int, show: Boolean) {
      if (show) out += Triple(path, item, depth)
      if (!show || isExpanded(path, item)) item.children(scope).forEach { walk(path.child(it.key), it, if (show) depth + 1 else depth, true) }
    }
    val rootPath = TreePath(listOf(root.key))
    walk(rootPath, root, 0, root.selectable)
    return out
  }

  @Suppress("UNCHECKED_CAST")
  fun selectedItems(scope: ReadScope = UiScope): List<TreeItem<T>> =
    visible(scope).filter { it.first in state.value.selection }.map { it.second as TreeItem<T> }
}

fun <T> treeModel(
  root: TreeItem<*>,
  opts: TreeViewOptions = TreeViewOptions(),
  state: StateCell<out TreeState<*>> = UiTree.slot("treeState", null) { noria.StateCell(TreeState<Nothing>()) },
  onEnter: (HandlerScope.(List<TreeItem<T>>) -> Unit)? = null,
  onClick: (HandlerScope.(List<TreeItem<T>>) -> Propagate)? = null,
): TreeModel<T> = TreeModel(root, opts, state, onEnter, onClick)

fun <T> NoriaContext.treeModel(
  root: TreeItem<*>,
  opts: TreeViewOptions = TreeViewOptions(),
  state: StateCell<out TreeState<*>> = UiTree.slot("treeState", null) { noria.StateCell(TreeState<Nothing>()) },
  onEnter: (HandlerScope.(List<TreeItem<T>>) -> Unit)? = null,
  onClick: (HandlerScope.(List<TreeItem<T>>) -> Propagate)? = null,
): TreeModel<T> = TreeModel(root, opts, state, onEnter, onClick)

/** Selected items of the tree (what the tree publishes when its selection changes). */
fun onTreeSelectionChange(model: TreeModel<*>): List<TreeItem<*>> = model.selectedItems()
fun ReadScope.onTreeSelectionChange(model: TreeModel<*>): List<TreeItem<*>> = model.selectedItems(this)

/**
 * Renders the visible rows as "tree-item" nodes: select selects the row (and calls onEnter), toggle
 * expands or collapses it, click confirms it. [actions] are offered on every row with the row selected.
 */
fun <T> renderTree(model: TreeModel<T>, actions: List<Action> = emptyList(), modifier: Modifier = Modifier) {
  UiTree.node("tree") {
    modifier.applyTo(UiTree.currentNode!!)
    modifier.around {
      model.visible().forEach { (path, item, depth) ->
        val expanded = model.isExpanded(path, item)
        val selected = path in model.state.value.selection
        val hasChildren = item.expandable || item.children(UiScope).isNotEmpty()
        val mark = if (hasChildren) (if (expanded) "[-] " else "[+] ") else ""
        @Suppress("UNCHECKED_CAST") val typed = item as TreeItem<T>
        val ctx = UiScope.currentActionContext.put(ListDataKeys.SelectedItems, listOf<Any?>(item))
        UiScope.withActionContext(ctx) {
          UiTree.node("tree-item", "  ".repeat(depth) + mark + item.text + if (selected) " (selected)" else "") {
            val node = UiTree.currentNode!!
            node.onSelect = handler { h -> model.select(path); model.onEnter?.invoke(h, listOf(typed)) }
            if (hasChildren) node.onToggle = { model.toggle(path, item) }
            node.onClick = handler { h -> model.select(path); model.onClick?.invoke(h, listOf(typed)) }
            actions.forEach { a -> node.actions[a.name] = handler { h -> ActionRegistry.perform(h.actionContext.withActions(actions), listOf(a)) } }
            val opts = TreeItemOpts(depth, expanded, isSelected = selected, isCursor = path == model.state.value.cursor)
            UiTree.scope(path) { item.render?.invoke(UiScope, path, opts) }
          }
        }
      }
    }
  }
}

fun <T> NoriaContext.treeView(model: TreeModel<T>, actions: List<Action> = emptyList(), modifier: Modifier = Modifier) = renderTree(model, actions, modifier)
