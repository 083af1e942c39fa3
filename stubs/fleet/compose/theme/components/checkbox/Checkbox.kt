// Stand-in for the host editor's checkboxes: "checkbox" nodes whose toggle runs the handler.
package fleet.compose.theme.components.checkbox

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Modifier
import androidx.compose.ui.applyTo
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import noria.NoriaContext
import noria.UiTree
import noria.ui.events.HandlerScope
import noria.ui.events.handler

enum class CheckboxState {
  Checked, Unchecked, Partial;
  fun newState(): CheckboxState = if (this == Checked) Unchecked else Checked
  fun toggle(): CheckboxState = newState()
}

object CheckboxDefaults {
  val boxPadding = PaddingValues(2.dp)
  val size = DpSize(16.dp, 16.dp)
}

private fun mark(s: CheckboxState) = when (s) { CheckboxState.Checked -> "[x]"; CheckboxState.Unchecked -> "[ ]"; CheckboxState.Partial -> "[-]" }

private fun renderCheckbox(state: CheckboxState, label: String?, modifier: Modifier, enabled: Boolean, onToggle: (() -> Unit)?) {
  UiTree.node("checkbox", listOfNotNull(mark(state), label).joinToString(" ")) {
    val node = UiTree.currentNode!!
    node.enabled = enabled
    if (enabled) node.onToggle = onToggle
    modifier.applyTo(node)
  }
}

/** Two-state checkbox; toggling calls [onCheckedChange] with the new value. */
fun Checkbox(checked: Boolean, onCheckedChange: HandlerScope.(Boolean) -> Unit, text: String? = null, modifier: Modifier = Modifier, enabled: Boolean = true) {
  renderCheckbox(if (checked) CheckboxState.Checked else CheckboxState.Unchecked, text, modifier, enabled, handler { h -> h.onCheckedChange(!checked) })
}

fun NoriaContext.Checkbox(checked: Boolean, onCheckedChange: HandlerScope.(Boolean) -> Unit, text: String? = null, modifier: Modifier = Modifier, enabled: Boolean = true) =
  fleet.compose.theme.components.checkbox.Checkbox(checked, onCheckedChange, text, modifier, enabled)

/** Three-state checkbox; toggling calls [onClick] or [onStateChange] (with the next state). */
fun TriStateCheckbox(
  state: CheckboxState? = null,
  onClick: (HandlerScope.() -> Unit)? = null,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  checkboxState: CheckboxState? = null,
  onStateChange: (HandlerScope.(CheckboxState) -> Unit)? = null,
  text: String? = null,
) {
  val s = state ?: checkboxState ?: CheckboxState.Unchecked
  renderCheckbox(s, text, modifier, enabled, handler { h -> onClick?.invoke(h); onStateChange?.invoke(h, s.newState()) })
}

fun NoriaContext.TriStateCheckbox(
  state: CheckboxState? = null,
  onClick: (HandlerScope.() -> Unit)? = null,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  checkboxState: CheckboxState? = null,
  onStateChange: (HandlerScope.(CheckboxState) -> Unit)? = null,
  text: String? = null,
) = fleet.compose.theme.components.checkbox.TriStateCheckbox(state, onClick, modifier, enabled, checkboxState, onStateChange, text)
