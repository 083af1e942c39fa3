/*
 * On pointer exit, clears the shared hovered line only when it still equals this handler's line.
 * If the cell is empty or holds another line, it is left unchanged, so an exit cannot wipe a hover
 * another line has already set.
 */
package fleet.git.frontend

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

import noria.StateCell

class HoverExitHandler(private val hoveredLineNumber: StateCell<Long?>, private val lineNumber: Long) : Function2<AwaitPointerEventScope, PointerEvent, Unit> {
  override fun invoke(scope: AwaitPointerEventScope, event: PointerEvent) = hoveredLineNumber.update { currentlyHoveredLine ->
    when {
      currentlyHoveredLine == null -> currentlyHoveredLine
      currentlyHoveredLine == lineNumber -> null
      else -> currentlyHoveredLine
    }
  }
}
