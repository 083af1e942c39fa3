/*
 * Converts the stored Dp rectangle to pixels with the current DrawScope's density and fills that
 * area with the fixed color.
 */
package fleet.git.frontend

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.DpRect

class BottomRectDraw(private val dpRect: DpRect, private val color: Color) : Function1<DrawScope, Unit> {
  override fun invoke(it: DrawScope) {
    val rect = it.toRect(dpRect)
    it.drawRect(color = color, topLeft = rect.topLeft, size = rect.size)
  }
}
