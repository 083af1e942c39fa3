// Stand-in for the host editor's interaction modifiers: click and context-menu handlers go to the modified node.
package fleet.compose.theme.components.modifiers

import androidx.compose.ui.ClickModifier
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.MenuScope
import fleet.compose.theme.components.addContextMenu
import fleet.compose.theme.components.buildMenu
import noria.NoriaContext
import noria.UiNode
import noria.UiScope
import noria.UiTree
import noria.model.Trigger
import noria.ui.events.HandlerScope

fun Modifier.clickable(enabled: Boolean = true, onClick: HandlerScope.() -> Unit): Modifier =
  if (enabled) then(ClickModifier("click") { ctx -> UiScope.withActionContext(ctx) { UiScope.onClick() } }) else this

private class MenuModifier(val content: MenuScope.() -> Any?) : Modifier.Element {
  override val needsNode get() = true
  override fun applyTo(node: UiNode) = addContextMenu(node, buildMenu(content))
}

/**
 * Context menu: its items become "menu: <name>" actions of the modified node. [actions] and
 * [menuContent] may add items with `+item` or return them.
 */
fun Modifier.menu(isCursor: Boolean = true, actions: (MenuScope.() -> Any?)? = null, menuContent: (MenuScope.() -> Any?)? = null): Modifier {
  val f = actions ?: menuContent ?: return this
  return then(MenuModifier(f))
}

private class TooltipModifier(val text: String) : Modifier.Element {
  override fun applyTo(node: UiNode) { node.text = (node.text + " ($text)").trim() }
}

/** The tooltip text is appended to the modified node's text as "(message)". */
fun Modifier.tooltip(message: String, actionId: String? = null): Modifier = then(TooltipModifier(message))
fun Modifier.tooltip(message: String, trigger: Trigger?): Modifier = then(TooltipModifier(message))

/** Tooltip drawn by [content]: not shown here. */
fun Modifier.tooltip(content: NoriaContext.() -> Unit): Modifier = this
