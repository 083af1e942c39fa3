/*
 * Converts the stored Dp rectangle to pixels with the DrawScope's density and fills it with the
 * fixed color, behaving exactly like BottomRectDraw.
 */
package fleet.git.frontend

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.DpRect

class TopRectDraw(private val dpRect: DpRect, private val color: Color) : Function1<DrawScope, Unit> {

  override fun invoke(it: DrawScope) {
    val rect = it.toRect(dpRect)
    it.drawRect(color = color, topLeft = rect.topLeft, size = rect.size)
  }

}
