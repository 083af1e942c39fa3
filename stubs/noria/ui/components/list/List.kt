// Stand-in for the host editor's list view: one "list-item" node per item, with select and confirm handlers.
package noria.ui.components.list

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.applyTo
import androidx.compose.ui.around
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.Matcher
import fleet.compose.theme.components.itemCellColors
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentHashSetOf
import noria.NoriaContext
import noria.ReadScope
import noria.StateCell
import noria.UiScope
import noria.UiTree
import noria.model.ActionContext
import noria.model.FocusDataKey
import noria.model.Propagate
import noria.model.components.TextInputData
import noria.ui.components.FocusTargetScope
import noria.ui.events.HandlerScope
import noria.ui.events.handler

object ListDataKeys {
  /** Values of the selected list items (or the selected tree items of a tree). */
  val SelectedItems = FocusDataKey<List<Any?>, List<Any?>>("list.selectedItems")
}

/** Rendering options of one list item. */
data class ListItemOpts(
  val value: Any? = null,
  val depth: Int = 0,
  override val isSelected: Boolean = false,
  override val isCursor: Boolean = false,
  override val isHovered: Boolean = false,
  val matcher: Matcher? = null,
) : ItemOpts

/** One list entry: [key] identifies it in the selection, [text] is used for filtering. */
class ListItem<out T>(val key: Any?, val value: T, val text: String? = null, val content: NoriaContext.(ListItemOpts) -> Unit) {
  constructor(id: Any?, value: T, content: NoriaContext.(ListItemOpts) -> Unit, unused: Unit = Unit) : this(id, value, null, content)
}

/** Selected keys and cursor. */
data class ListState(val cursor: Any? = null, val selection: PersistentSet<Any?> = persistentHashSetOf())

fun defaultListState(): StateCell<ListState> = UiTree.slot("defaultListState", null) { noria.StateCell(ListState()) }
fun NoriaContext.defaultListState(): StateCell<ListState> = noria.ui.components.list.defaultListState()

sealed class SpeedSearchOptions {
  enum class MoveCursorStrategy { NONE, FIRST_MATCH }

  class Default(val padding: PaddingValues = PaddingValues()) : SpeedSearchOptions()
  class Custom(
    val shownState: StateCell<*>?,
    val textState: StateCell<TextInputData>,
    val showPopup: Boolean = true,
    val moveCursorStrategy: MoveCursorStrategy = MoveCursorStrategy.FIRST_MATCH,
  ) : SpeedSearchOptions()
  object None : SpeedSearchOptions()
}

data class ListViewOptions(
  val extractText: Boolean = true,
  val allowResize: Boolean = true,
  val forwardFocusToElement: Boolean = false,
  val focusNearestItem: Boolean = false,
  val allowMultiSelection: Boolean = false,
  val alignSelectionToEdge: Boolean = false,
  val showSpeedSearch: Boolean = true,
  val selectOnHover: Boolean = false,
  val focusOnHover: Boolean = false,
  val hoverSelection: Boolean = false,
  val showDetailedErrors: Boolean = false,
  val itemSpacing: Dp = 0.dp,
  val treeNodeMoveIntoParentOnFirstHandlerClick: Boolean = true,
  val singleClick: Boolean = false,
  val speedSearchOptions: SpeedSearchOptions = SpeedSearchOptions.Default(),
  val verticalPadding: Dp = 0.dp,
)

/**
 * Items with their state and handlers. [items] gives the (filtered) items for a render; selecting an
 * item calls [onSelect], clicking it calls [onConfirm] with the values.
 */
class ListModel<T>(
  val state: StateCell<ListState>,
  val options: ListViewOptions,
  val onSelect: (HandlerScope.(List<T>) -> Unit)?,
  val onConfirm: (HandlerScope.(List<T>) -> Propagate)?,
  private val itemsFn: ReadScope.() -> List<ListItem<T>>,
) {
  val size: Int get() = items().size

  fun items(): List<ListItem<T>> {
    val all = UiScope.itemsFn()
    val search = (options.speedSearchOptions as? SpeedSearchOptions.Custom)?.textState?.value?.content
    return if (search.isNullOrEmpty() || filter == null) all else filter!!(all, search)
  }

  /** Filters items by the speed-search text; by default on their text. */
  var filter: ((List<ListItem<T>>, String) -> List<ListItem<T>>)? = null

  @Suppress("UNCHECKED_CAST")
  fun selectedValues(): List<T> = items().filter { it.key in state.value.selection }.map { it.value }
}

/** List of prepared items; the trailing lambda handles confirmation. */
fun <T> listModel(
  list: List<ListItem<T>>,
  state: StateCell<ListState> = defaultListState(),
  options: ListViewOptions = ListViewOptions(),
  onSelect: (HandlerScope.(List<T>) -> Unit)? = null,
  onConfirm: HandlerScope.(List<T>) -> Propagate,
): ListModel<T> = ListModel(state, options, onSelect, onConfirm) { list }.also { it.filter = textFilter() }

/** [size] items made on demand by [item]. */
fun <T> listModel(
  size: Int,
  state: StateCell<ListState> = defaultListState(),
  options: ListViewOptions = ListViewOptions(),
  onSelect: (HandlerScope.(List<T>) -> Unit)? = null,
  onConfirm: (HandlerScope.(List<T>) -> Propagate)? = null,
  item: ReadScope.(Int) -> ListItem<T>,
): ListModel<T> = ListModel(state, options, onSelect, onConfirm) { (0 until size).map { item(it) } }.also { it.filter = textFilter() }

/** [size] rows drawn by [content] (index, options); the values are the indices. */
fun listModel(
  size: Int,
  state: StateCell<ListState> = defaultListState(),
  options: ListViewOptions = ListViewOptions(),
  onAction: (HandlerScope, List<Int>) -> Unit,
  content: NoriaContext.(Int, ListItemOpts) -> Unit,
): ListModel<Int> = ListModel<Int>(state, options, null, { onAction(this, it); Propagate.STOP }) {
  (0 until size).map { i -> ListItem(i, i, null) { opts -> content(i, opts) } }
}

/** Plain values shown by [text]; [filterPredicate] filters them by the speed-search text. */
fun <T> listModel(
  items: List<T>,
  options: ListViewOptions = ListViewOptions(),
  state: StateCell<ListState> = defaultListState(),
  onConfirm: (T) -> Unit,
  text: (T) -> String,
  filterPredicate: ((List<T>, String) -> List<T>)? = null,
): ListModel<T> = ListModel<T>(state, options, null, { selected -> selected.forEach(onConfirm); Propagate.STOP }) {
  items.mapIndexed { i, v -> ListItem(i, v, text(v)) { opts -> defaultListCell(opts) { colors -> fleet.compose.theme.components.UiText(text(v), colors.text) } } }
}.also { m ->
  m.filter = if (filterPredicate == null) textFilter() else { all, s ->
    val keep = filterPredicate(all.map { it.value }, s).toSet()
    all.filter { it.value in keep }
  }
}

private fun <T> textFilter(): (List<ListItem<T>>, String) -> List<ListItem<T>> =
  { all, s -> all.filter { it.text == null || it.text.contains(s, ignoreCase = true) } }

/** Renders every item as a "list-item" node: select = select it, click = confirm it. */
fun <T> renderList(listModel: ListModel<T>, modifier: Modifier = Modifier, placeholder: (NoriaContext.() -> Unit)? = null) {
  UiTree.node("list") {
    modifier.applyTo(UiTree.currentNode!!)
    modifier.around {
      val items = listModel.items()
      if (items.isEmpty()) placeholder?.invoke(UiScope)
      val state = listModel.state
      items.forEach { item ->
        val selected = item.key in state.value.selection
        val opts = ListItemOpts(item.value, 0, isSelected = selected, isCursor = state.value.cursor == item.key)
        val ctx = UiScope.currentActionContext.put(ListDataKeys.SelectedItems, listOf<Any?>(item.value))
        UiScope.withActionContext(ctx) {
          UiTree.node("list-item", item.text ?: "") {
            val node = UiTree.currentNode!!
            if (selected) node.text = if (node.text.isEmpty()) "(selected)" else node.text + " (selected)"
            node.onSelect = handler { h ->
              state.value = ListState(item.key, persistentHashSetOf(item.key))
              listModel.onSelect?.invoke(h, listOf(item.value))
            }
            node.onClick = handler { h ->
              state.value = ListState(item.key, persistentHashSetOf(item.key))
              listModel.onConfirm?.invoke(h, listOf(item.value))
            }
            UiTree.scope(item.key) { item.content(UiScope, opts) }
          }
        }
      }
    }
  }
}

fun <T> NoriaContext.listView(
  listModel: ListModel<T>,
  modifier: Modifier = Modifier,
  scrollState: Any? = null,
  focusable: Boolean = true,
  header: (NoriaContext.() -> Unit)? = null,
  placeholder: (NoriaContext.() -> Unit)? = null,
  withScrollbar: Boolean = true,
  autoFocus: Boolean = false,
) {
  header?.invoke(UiScope)
  renderList(listModel, modifier, placeholder)
}

fun <T> FocusTargetScope.InnerList(model: ListModel<T>, virtualized: Boolean = false, modifier: Modifier = Modifier) = renderList(model, modifier)

val defaultListCellHeight: Dp = 24.dp

fun defaultListCellModifier(colors: ItemCellColors): Modifier = Modifier

/** Standard list cell: a row with the item's colours. */
fun NoriaContext.defaultListCell(
  opts: ListItemOpts,
  itemCellColors: NoriaContext.(ListItemOpts) -> ItemCellColors = { fleet.compose.theme.components.itemCellColors(it) },
  modifier: Modifier = Modifier,
  tooltip: (RowScope.(ItemCellColors) -> Unit)? = null,
  content: RowScope.(ItemCellColors) -> Unit,
) {
  val colors = itemCellColors(UiScope, opts)
  modifier.around { UiScope.content(colors) }
}

fun defaultListCell(
  context: NoriaContext,
  opts: ListItemOpts,
  itemCellColors: NoriaContext.(ListItemOpts) -> ItemCellColors,
  modifier: Modifier,
  content: RowScope.(ItemCellColors) -> Unit,
) = context.defaultListCell(opts, itemCellColors, modifier, null, content)
