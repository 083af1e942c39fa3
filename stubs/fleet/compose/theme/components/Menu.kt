// Stand-in for the host editor's menus: menu items become "menu-item" nodes whose click runs the item.
package fleet.compose.theme.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.applyTo
import noria.NoriaContext
import noria.UiNode
import noria.UiScope
import noria.UiTree
import noria.model.ActionContext
import noria.model.ThemeKey
import noria.ui.events.handler

typealias MenuHandler = (ActionContext) -> Unit

sealed class MenuItem {
  object Separator : MenuItem()

  class Header(val title: String, val tooltip: String? = null, val leadingIcon: ThemeKey<String>? = null) : MenuItem()

  /** Filter field of a sub menu. */
  class Search(val placeholder: String = "Search") : MenuItem()

  class Group(val name: String, val isAbstract: Boolean = false, val subMenu: List<MenuItem>, val leadingIcon: ThemeKey<String>? = null) : MenuItem()

  /** Entry that runs a handler. The parameter names of the host's variants are all accepted. */
  class Action(
    text: String? = null,
    leadingIcon: ThemeKey<String>? = null,
    name: String? = null,
    label: String? = null,
    title: String? = null,
    description: String? = null,
    isEnabled: Boolean = true,
    enabled: Boolean = true,
    doneIndicator: ThemeKey<String>? = null,
    trailingIconKey: ThemeKey<String>? = null,
    keyBinding: String? = null,
    keepMenuOpen: Boolean = false,
    closeOnAction: Boolean = true,
    color: ThemeKey<*>? = null,
    onClick: MenuHandler? = null,
    onAction: MenuHandler? = null,
    onTrigger: MenuHandler? = null,
    onExecute: MenuHandler? = null,
    action: MenuHandler? = null,
    actionPerformed: MenuHandler? = null,
  ) : MenuItem() {
    val text: String = text ?: name ?: label ?: title ?: ""
    val description = description
    val enabled: Boolean = isEnabled && enabled
    val checked: Boolean = doneIndicator != null || trailingIconKey != null
    val leadingIcon = leadingIcon
    val closesMenu: Boolean = closeOnAction && !keepMenuOpen
    val handler: MenuHandler = actionPerformed ?: onClick ?: onAction ?: onTrigger ?: onExecute ?: action ?: {}
  }

  /** Entry that runs [onExecute] and has its own sub menu of [branchActions]. */
  class ActionableGroup(
    val name: String,
    val enabled: Boolean = true,
    val icon: ThemeKey<String>? = null,
    val description: String? = null,
    val actionDescription: String? = null,
    val indent: Boolean = false,
    val branchActions: List<MenuItem> = emptyList(),
    val onExecute: MenuHandler = {},
  ) : MenuItem()
}

/** Nodes for [items]: headers and separators are plain nodes, actions and groups are clickable. */
fun renderMenu(items: List<MenuItem>) {
  UiTree.node("menu") { items.forEach { renderMenuItem(it) } }
}

private fun renderMenuItem(item: MenuItem) {
  when (item) {
    MenuItem.Separator -> UiTree.node("separator")
    is MenuItem.Header -> UiTree.node("menu-header", item.title)
    is MenuItem.Search -> {}
    is MenuItem.Group -> UiTree.node("menu-group", item.name) { item.subMenu.forEach { renderMenuItem(it) } }
    is MenuItem.Action -> UiTree.node("menu-item", listOfNotNull(if (item.checked) "[v]" else null, item.text, item.description?.takeIf { it.isNotEmpty() }).joinToString(" ")) {
      val node = UiTree.currentNode!!
      node.enabled = item.enabled
      if (item.enabled) node.onClick = menuHandler(item.handler, item.closesMenu)
    }
    is MenuItem.ActionableGroup -> UiTree.node("menu-item", listOfNotNull(item.name, item.description).joinToString(" ")) {
      val node = UiTree.currentNode!!
      node.enabled = item.enabled
      if (item.enabled) node.onClick = menuHandler(item.onExecute, true)
      if (item.branchActions.isNotEmpty()) UiTree.node("menu") { item.branchActions.forEach { renderMenuItem(it) } }
    }
  }
}

private fun menuHandler(f: MenuHandler, close: Boolean): () -> Unit = handler { h ->
  f(h.actionContext)
  if (close) noria.ui.components.hidePopup()
}

fun NoriaContext.Menu(items: List<MenuItem>, modifier: Modifier = Modifier) = renderMenu(items)
fun Menu(items: List<MenuItem>, modifier: Modifier = Modifier, unused: Unit = Unit) = renderMenu(items)

/** Items of a context menu, collected by `+item`. */
class MenuScope {
  val items = mutableListOf<MenuItem>()
  operator fun MenuItem?.unaryPlus() { if (this != null) items += this }
  operator fun List<MenuItem>.unaryPlus() { items += this }
  fun add(item: MenuItem) { items += item }
}

/** Builds the items of [f]: those added with `+` and those it returns (an item or a list of items). */
fun buildMenu(f: MenuScope.() -> Any?): List<MenuItem> {
  val s = MenuScope()
  when (val r = s.f()) {
    is MenuItem -> s.items += r
    is List<*> -> r.filterIsInstance<MenuItem>().forEach { s.items += it }
  }
  return s.items
}

/** Adds the context-menu [items] of a node as "menu: name" actions of [node]. */
fun addContextMenu(node: UiNode, items: List<MenuItem>) {
  fun add(item: MenuItem, prefix: String) {
    when (item) {
      is MenuItem.Action -> if (item.enabled) node.actions["$prefix${item.text}"] = menuHandler(item.handler, false)
      is MenuItem.ActionableGroup -> if (item.enabled) node.actions["$prefix${item.name}"] = menuHandler(item.onExecute, false)
      is MenuItem.Group -> item.subMenu.forEach { add(it, "$prefix${item.name} > ") }
      else -> {}
    }
  }
  items.forEach { add(it, "menu: ") }
}
