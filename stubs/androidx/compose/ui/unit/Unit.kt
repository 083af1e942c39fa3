// Stand-in for the host editor's UI toolkit units: plain values, one pixel per dp.
package androidx.compose.ui.unit

@JvmInline
value class Dp(val value: Float) : Comparable<Dp> {
  operator fun plus(o: Dp) = Dp(value + o.value)
  operator fun minus(o: Dp) = Dp(value - o.value)
  operator fun times(k: Float) = Dp(value * k)
  operator fun times(k: Int) = Dp(value * k)
  operator fun div(k: Float) = Dp(value / k)
  operator fun div(k: Int) = Dp(value / k)
  operator fun div(o: Dp) = value / o.value
  override fun compareTo(other: Dp) = value.compareTo(other.value)
  /**
   * Prints "4.0dp"; Compose prints "4.0.dp", and "Dp.Unspecified" for NaN.
   */
  override fun toString() = "${value}dp"
  companion object {
    val Unspecified = Dp(Float.NaN)
    val Infinity = Dp(Float.POSITIVE_INFINITY)
  }
}

val Int.dp: Dp get() = Dp(toFloat())
val Float.dp: Dp get() = Dp(this)
val Double.dp: Dp get() = Dp(toFloat())
operator fun Int.times(d: Dp) = Dp(this * d.value)
operator fun Float.times(d: Dp) = Dp(this * d.value)

@JvmInline
value class TextUnit(val value: Float) {
  override fun toString() = "${value}sp"
}

val Int.sp: TextUnit get() = TextUnit(toFloat())
val Float.sp: TextUnit get() = TextUnit(this)
val Double.sp: TextUnit get() = TextUnit(toFloat())

data class DpOffset(val x: Dp, val y: Dp) {
  companion object { val Zero = DpOffset(Dp(0f), Dp(0f)) }
}

data class DpSize(val width: Dp, val height: Dp) {
  companion object { val Zero = DpSize(Dp(0f), Dp(0f)) }
}

data class DpRect(val left: Dp, val top: Dp, val right: Dp, val bottom: Dp) {
  constructor(origin: DpOffset, size: DpSize) : this(origin.x, origin.y, origin.x + size.width, origin.y + size.height)
  val width get() = right - left
  val height get() = bottom - top
}

data class IntOffset(val x: Int, val y: Int)
data class IntSize(val width: Int, val height: Int)

data class IntRect(val left: Int, val top: Int, val right: Int, val bottom: Int) {
  val topLeft get() = IntOffset(left, top)
  val width get() = right - left
  val height get() = bottom - top
}

enum class LayoutDirection { Ltr, Rtl }

/**
 * Accepts any values without checks; Compose's Constraints throws on negative bounds or a minimum
 * above its maximum.
 */
data class Constraints(
  val minWidth: Int = 0,
  val maxWidth: Int = Infinity,
  val minHeight: Int = 0,
  val maxHeight: Int = Infinity,
) {
  companion object { const val Infinity = Int.MAX_VALUE }
}

/** One pixel per dp and per sp. */
interface Density {
  val density: Float get() = 1f
  val fontScale: Float get() = 1f
  fun Dp.toPx(): Float = value * density
  fun Dp.roundToPx(): Int = Math.round(toPx())
  fun Int.toDp(): Dp = Dp(this / density)
  fun Float.toDp(): Dp = Dp(this / density)
  fun Dp.toSp(): TextUnit = TextUnit(value / fontScale)
  fun TextUnit.toDp(): Dp = Dp(value * fontScale)
  fun TextUnit.toPx(): Float = value * fontScale * density
  fun DpOffset.toOffset(): androidx.compose.ui.geometry.Offset = androidx.compose.ui.geometry.Offset(x.toPx(), y.toPx())
  fun toRect(r: DpRect): androidx.compose.ui.geometry.Rect =
    androidx.compose.ui.geometry.Rect(r.left.toPx(), r.top.toPx(), r.right.toPx(), r.bottom.toPx())

  companion object Default : Density
}

fun Density(density: Float = 1f, fontScale: Float = 1f): Density = object : Density {
  override val density = density
  override val fontScale = fontScale
}
