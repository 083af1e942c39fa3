// Stand-in for the host editor's UI toolkit graphics: colours and paints as plain values; nothing is drawn.
package androidx.compose.ui.graphics

import androidx.compose.ui.geometry.Offset

/** ARGB colour. */
@JvmInline
value class Color(val argb: Long) {
  val alpha: Float get() = ((argb shr 24) and 0xff) / 255f
  fun copy(alpha: Float = this.alpha): Color = Color(((alpha * 255).toLong() shl 24) or (argb and 0xffffff))
  override fun toString() = "#%08x".format(argb)
  companion object {
    val Transparent = Color(0x00000000L)
    val Black = Color(0xff000000L)
    val Gray = Color(0xff888888L)
    // Equals Transparent here; in Compose, Unspecified is a distinct value.
    val Unspecified = Color(0L)
  }
}

fun Color(red: Int, green: Int, blue: Int, alpha: Int = 255): Color =
  Color(((alpha.toLong() and 0xff) shl 24) or ((red.toLong() and 0xff) shl 16) or ((green.toLong() and 0xff) shl 8) or (blue.toLong() and 0xff))

class Brush private constructor(val colors: List<Color>) {
  companion object {
    fun horizontalGradient(colors: List<Color>) = Brush(colors)
  }
}

enum class PaintingStyle { Fill, Stroke }

class Paint {
  var color: Color = Color.Black
  var style: PaintingStyle = PaintingStyle.Fill
  var strokeWidth: Float = 0f
  var alpha: Float = 1f
  var isAntiAlias: Boolean = true
}

/** Drawing surface; draw calls are ignored (no pixels). */
class Canvas(internal val native: org.jetbrains.skia.Canvas = org.jetbrains.skia.Canvas()) {
  fun drawLine(p1: Offset, p2: Offset, paint: Paint) {}
  fun drawCircle(center: Offset, radius: Float, paint: Paint) {}
  fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {}
  fun translate(dx: Float, dy: Float) {}
}

val Canvas.nativeCanvas: org.jetbrains.skia.Canvas get() = native

/**
 * Copies three fields into a separate Paint; Compose wraps the Skia paint itself, sharing later
 * changes.
 */
fun org.jetbrains.skia.Paint.asComposePaint(): Paint = Paint().also {
  it.color = Color(color.toLong() and 0xffffffffL)
  it.strokeWidth = strokeWidth
  it.style = if (isStroke) PaintingStyle.Stroke else PaintingStyle.Fill
}
