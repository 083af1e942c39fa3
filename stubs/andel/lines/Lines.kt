// Stand-in for the host editor's line layout values: visible lines, interlines, gutter widgets, line heights.
package andel.lines

import androidx.compose.ui.unit.Dp

// A visible (layout) line: chars [from, to) of text line [lineIdx].
data class Line(val lineIdx: Long, val from: Long, val to: Long)

// Something drawn between two text lines (kept in an Intervals by offset).
interface Interline

// Something drawn in the gutter next to a line (kept in an Intervals by offset).
interface GutterWidget

// A height in percent of one text line.
@JvmInline
value class LineBasedHeight(val percent: Long) {
  operator fun plus(other: LineBasedHeight): LineBasedHeight = LineBasedHeight(percent + other.percent)

  operator fun minus(other: LineBasedHeight): LineBasedHeight = LineBasedHeight(percent - other.percent)

  fun toRatio(): Float = percent / 100f

  // The height in dp units for a line of [lineHeight].
  fun toHeight(lineHeight: Dp): Float = lineHeight.value * percent / 100f

  companion object {
    val ONE_LINE: LineBasedHeight = LineBasedHeight(100)
  }
}
