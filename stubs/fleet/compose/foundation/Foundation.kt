// Stand-in for the host editor's focus data and context actions: data and actions reach the handlers inside.
package fleet.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import noria.ReadScope
import noria.UiScope
import noria.model.Action
import noria.model.ActionContext
import noria.model.FocusDataKey

/** Receiver of focus-data blocks: values put here are in the action context of the handlers inside. */
interface FocusDataContext : ReadScope {
  fun <T> put(key: FocusDataKey<T, *>, value: T)
}

private class FocusDataCollector(var context: ActionContext) : FocusDataContext {
  override fun <T> put(key: FocusDataKey<T, *>, value: T) { context = context.put(key, value) }
}

private class FocusDataModifier(val data: FocusDataContext.() -> Unit) : Modifier.Element {
  override fun <T> around(block: () -> T): T {
    val c = FocusDataCollector(UiScope.currentActionContext)
    c.data()
    return UiScope.withActionContext(c.context, block)
  }
}

fun Modifier.focusData(block: FocusDataContext.() -> Unit): Modifier = then(FocusDataModifier(block))

private class ContextActionsModifier(val actions: List<Action>, val override: Boolean) : Modifier.Element {
  override fun <T> around(block: () -> T): T =
    UiScope.withActionContext(UiScope.currentActionContext.withActions(actions, override), block)
}

/** [actions] are offered (e.g. to triggers like ConfirmDialog) to the handlers inside. */
fun Modifier.contextActions(actions: List<Action>): Modifier = then(ContextActionsModifier(actions, false))
fun Modifier.contextActions(vararg actions: Action): Modifier = contextActions(actions.toList())

/** Like [contextActions], replacing the outer context actions. */
fun Modifier.overrideContextActions(actions: Array<Action>): Modifier = then(ContextActionsModifier(actions.toList(), true))
fun Modifier.overrideContextActions(actions: List<Action>): Modifier = then(ContextActionsModifier(actions, true))

// Focus handling does nothing without a focus system.
fun Modifier.autoFocus(enabled: Boolean = true): Modifier = this
fun Modifier.defaultFocusOnEnter(requester: FocusRequester): Modifier = this
fun Modifier.focusBindingGroup(index: Int): Modifier = this
