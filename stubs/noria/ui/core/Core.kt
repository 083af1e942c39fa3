// Stand-in for the host editor's UI core: focus nodes, boundaries, scroll directions, alert dialog values.
package noria.ui.core

import noria.NoriaContext

/** Focus target of an element; a plain object here. */
class FocusNode(val id: Long) {
  override fun toString() = "FocusNode($id)"
}

private var focusIds = 0L

/** The focus node of the current element, kept across renders. */
val NoriaContext.focusNode: FocusNode get() = androidx.compose.runtime.remember { FocusNode(++focusIds) }
@JvmName("focusNodeOf")
fun getFocusNode(context: NoriaContext): FocusNode = context.focusNode

/** Re-render boundary: just runs the content. */
fun <T> NoriaContext.boundary(content: NoriaContext.() -> T): T = content()

enum class ScrollDirection { VERTICAL, HORIZONTAL, BOTH }

/** Key of an overlay host; content may be placed over the host's content. */
interface OverlayHostKey

enum class AlertDialogActionType { Confirm, Cancel, Close, Custom }

sealed class AlertDialogAction(val type: AlertDialogActionType, val label: String, val default: Boolean) {
  class Confirm(label: String = "OK", default: Boolean = false) : AlertDialogAction(AlertDialogActionType.Confirm, label, default)
  class Cancel(label: String = "Cancel", default: Boolean = false) : AlertDialogAction(AlertDialogActionType.Cancel, label, default)
  class Custom(label: String, default: Boolean = false) : AlertDialogAction(AlertDialogActionType.Custom, label, default)
}

/** "Do not ask again" checkbox of an alert dialog and its initial state. */
data class DoNotAsk(val checked: Boolean, val text: String = "Do not ask again")

data class AlertDialogResult(val actionType: AlertDialogActionType, val doNotAskAgain: Boolean)
