// Stand-in for the host editor's UI toolkit geometry: plain values.
package androidx.compose.ui.geometry

data class Offset(val x: Float, val y: Float) {
  operator fun plus(o: Offset) = Offset(x + o.x, y + o.y)
  operator fun minus(o: Offset) = Offset(x - o.x, y - o.y)
  companion object { val Zero = Offset(0f, 0f) }
}

data class Size(val width: Float, val height: Float) {
  companion object { val Zero = Size(0f, 0f) }
}

data class Rect(val left: Float, val top: Float, val right: Float, val bottom: Float) {
  constructor(offset: Offset, size: Size) : this(offset.x, offset.y, offset.x + size.width, offset.y + size.height)
  val width get() = right - left
  val height get() = bottom - top
  val topLeft get() = Offset(left, top)
  val size get() = Size(width, height)
}
