// Stand-in for the host editor's UI toolkit pointer input: hover handlers become named node actions.
package androidx.compose.ui.input.pointer

import androidx.compose.ui.ActionsModifier
import androidx.compose.ui.Modifier
import noria.UiScope

@JvmInline
value class PointerButtons(val bits: Int)

val PointerButtons.areAnyPressed: Boolean get() = bits != 0

class PointerEvent(val type: PointerEventType, val buttons: PointerButtons = PointerButtons(0))

class PointerEventType private constructor(val name: String) {
  override fun toString() = name
  companion object {
    val Enter = PointerEventType("Enter")
    val Exit = PointerEventType("Exit")
  }
}

interface AwaitPointerEventScope

class PointerIcon private constructor(val name: String) {
  companion object {
    val Default = PointerIcon("Default")
    val Hand = PointerIcon("Hand")
    val Text = PointerIcon("Text")
  }
}

private object EventScope : AwaitPointerEventScope

/** The handler is offered as a node action named after the event ("hover Enter"). */
fun Modifier.onPointerEvent(eventType: PointerEventType, onEvent: AwaitPointerEventScope.(PointerEvent) -> Unit): Modifier =
  then(ActionsModifier { listOf("hover $eventType" to { EventScope.onEvent(PointerEvent(eventType)) }) })

/**
 * Returns the modifier unchanged; Compose sets the hover cursor.
 */
fun Modifier.pointerHoverIcon(icon: PointerIcon, overrideDescendants: Boolean = false): Modifier = this
