// Stand-in for the host editor's UI toolkit drawing scope: sizes and transforms only; nothing is drawn.
package androidx.compose.ui.graphics.drawscope

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density

class DrawTransform {
  fun translate(left: Float = 0f, top: Float = 0f) {}
}

class DrawContext(var size: Size = Size.Zero) {
  val canvas: Canvas = Canvas()
  val transform: DrawTransform = DrawTransform()
}

interface DrawScope : Density {
  /**
   * Unless overridden, all scopes share one context whose size stays zero; Compose supplies the
   * real drawing size.
   */
  val drawContext: DrawContext get() = defaultContext
  val size: Size get() = drawContext.size
  fun drawRect(color: Color, topLeft: Offset = Offset.Zero, size: Size = this.size, alpha: Float = 1f) {}
  fun drawRect(brush: Brush, topLeft: Offset = Offset.Zero, size: Size = this.size, alpha: Float = 1f) {}
  fun drawLine(color: Color, start: Offset, end: Offset, strokeWidth: Float = 0f) {}
  fun drawCircle(color: Color, radius: Float, center: Offset) {}

  companion object {
    private val defaultContext = DrawContext()
  }
}

inline fun DrawScope.translate(left: Float = 0f, top: Float = 0f, block: DrawScope.() -> Unit) {
  drawContext.transform.translate(left, top)
  block()
  drawContext.transform.translate(-left, -top)
}

inline fun DrawScope.drawIntoCanvas(block: (Canvas) -> Unit) = block(drawContext.canvas)
