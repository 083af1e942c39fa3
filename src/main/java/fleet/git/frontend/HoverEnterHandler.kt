/*
 * On pointer enter, records this line as the hovered line in the shared cell. It does so only when
 * no pointer button is pressed, so a drag with a held button leaves the hover as it was.
 */
package fleet.git.frontend

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.areAnyPressed

import noria.StateCell

class HoverEnterHandler(private val hoveredLineNumber: StateCell<Long?>, private val lineNumber: Long) : Function2<AwaitPointerEventScope, PointerEvent, Unit> {
  override fun invoke(scope: AwaitPointerEventScope, enterEvent: PointerEvent) {
    if (!enterEvent.buttons.areAnyPressed) hoveredLineNumber.update { lineNumber }
  }
}
