// Stand-in for the host editor's action-bound UI components: buttons and menu items that run registered actions.
package fleet.frontend.ui.components

import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.applyTo
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.iconText
import fleet.frontend.util.ValidationError
import noria.NoriaContext
import noria.UiNode
import noria.UiScope
import noria.UiTree
import noria.model.ActionContext
import noria.model.ActionRegistry
import noria.model.ThemeKey
import noria.model.performAction
import noria.ui.components.PopupConstraints

/** The name of action [id], if registered. */
private fun actionName(id: String): String? = ActionRegistry.find(id).firstOrNull()?.name

/** Whether action [id] can run in [context]. */
private fun available(id: String, context: ActionContext): Boolean =
  (context.localActions.filter { it.id == id } + ActionRegistry.find(id)).any { it.present(context).available }

/** Node "button" that runs action [id] in the action context of its place; disabled when the action cannot run. */
fun NoriaContext.actionButton(
  id: String,
  title: String? = null,
  description: String? = null,
  style: ButtonStyle? = null,
  icon: ThemeKey<String>? = null,
  modifier: Modifier = Modifier,
) {
  val context = actionContext
  UiTree.node("button", listOfNotNull(icon?.let { iconText(it) }, title ?: actionName(id) ?: id).joinToString(" ")) {
    val node = UiTree.currentNode!!
    description?.let { UiTree.node("tooltip", it) }
    node.enabled = available(id, context)
    node.onClick = { performAction(context, id) }
    modifier.applyTo(node)
  }
}

/**
 * Ghost button running action [actionId]; [onClick] adds to the action context first. Shown with its
 * icon and title (or text).
 */
fun NoriaContext.ActionGhostButton(
  actionId: String,
  icon: ThemeKey<String>? = null,
  title: String? = null,
  text: String? = null,
  style: ButtonStyle? = null,
  modifierKeys: List<Any?> = emptyList(),
  modifier: Modifier = Modifier,
  onClick: ((ActionContext) -> ActionContext)? = null,
) {
  val context = actionContext.let { c -> onClick?.invoke(c) ?: c }
  UiTree.node("button", listOfNotNull(icon?.let { iconText(it) }, title ?: text).joinToString(" ")) {
    val node = UiTree.currentNode!!
    node.enabled = available(actionId, context)
    node.onClick = { performAction(context, actionId) }
    modifier.applyTo(node)
  }
}

/** Menu item running action [actionId] in the collected action context (else the menu's); disabled when it cannot run. */
fun ActionMenuItem(context: NoriaContext, actionId: String, collector: ActionContextCollector, iconKey: ThemeKey<String>? = null): MenuItem =
  MenuItem.Action(
    text = actionName(actionId) ?: actionId,
    leadingIcon = iconKey,
    enabled = available(actionId, collector.actionContext ?: context.actionContext),
  ) { ac -> performAction(collector.actionContext?.merge(ac) ?: ac, actionId) }

/** Status bar of a view: a "statusBar" node around its content. */
fun NoriaContext.StatusBar(content: NoriaContext.() -> Unit) {
  UiTree.node("statusBar") { UiScope.content() }
}

/** Content that reports becoming visible; everything printed counts as visible, so it is told once. */
fun NoriaContext.isVisible(onVisibilityChange: ((Boolean) -> Unit)? = null, content: NoriaContext.() -> Unit) {
  UiScope.content()
  val told = remember { booleanArrayOf(false) }
  if (!told[0] && onVisibilityChange != null) {
    told[0] = true
    onVisibilityChange(true)
  }
}

/** Shows [error] (if any) as an "error" node under the modified element. */
fun Modifier.validationErrorPopup(error: ValidationError?, popupModifier: Modifier = Modifier, constraints: PopupConstraints = PopupConstraints.Content): Modifier =
  if (error == null) this else this then ValidationErrorElement(error.message)

private class ValidationErrorElement(val message: String) : Modifier.Element {
  override fun applyTo(node: UiNode) {
    node.children.add(UiNode("error", message))
  }
}
