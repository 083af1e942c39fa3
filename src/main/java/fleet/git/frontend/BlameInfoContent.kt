/*
 * Paints one line of the blame gutter column as a BoxScope lambda. It first calls paintChunk for
 * the author and date text when this line should show it. It then stacks a Canvas that fills the
 * column with the optional color and draws 1dp strips in the theme's diff-deleted border color to
 * mark deletions. The fill height comes from the line layout, one line shorter when the line is
 * flagged deleted.
 */
package fleet.git.frontend

import andel.intervals.Interval
import andel.lines.LineBasedHeight
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import fleet.compose.theme.density
import fleet.compose.theme.keys.textAttrs
import fleet.compose.theme.theme
import fleet.diff.frontend.DiffInterline
import fleet.frontend.ui.editor.GutterExtender
import noria.model.editorScheme
import noria.ui.components.editor.measure
import org.jetbrains.skia.TextLine

internal class BlameInfoContent(
  private val blameChunk: Interval<Long, HeatedBlameChunk>?,
  private val visibleLine: GutterExtender.VisibleLine,
  private val firstLine: Boolean,
  private val dates: Map<String, TextLine>,
  private val names: Map<String, TextLine>,
  private val dateWidth: Dp,
  private val deleted: Boolean,
  private val color: Color?,
  private val deletedNext: Boolean,
  private val blameWidth: Dp,
) : (BoxScope) -> Unit {

  override fun invoke(box: BoxScope) {
    with(box) {
      // Text is painted only on the chunk's starting line, or on any line when firstLine is true.
      if (blameChunk != null && (blameChunk.from == visibleLine.layout.from || firstLine)) {
        // The chunk ends on this line when its end falls in the layout range [from, to); for
        // example, a chunk ending at 12 with a layout from 10 to 13 gives true.
        val lastLine = visibleLine.layout.from <= blameChunk.to && blameChunk.to < visibleLine.layout.to

        val baseline = visibleLine.digitBaseline + visibleLine.metrics.interlinesAboveLineHeight

        paintChunk(blameChunk.data, dates, names, dateWidth, visibleLine.topHalfLeading, baseline, lastLine)
      }
      // A deleted line gives up one line's worth of height, so the fill and the strips cover only
      // the rest.
      val height = (if (deleted) visibleLine.layout.lineHeight.minus(LineBasedHeight.ONE_LINE).toHeight(visibleLine.height)
      else visibleLine.layout.lineHeight.toHeight(visibleLine.height)).dp

      val rect = with(density) { Rect(Offset.Zero, Size(blameWidth.toPx(), height.toPx())) }

      val deletedColor = theme.textAttrs(editorScheme.diffDeletedWithBorder).decoration?.borderColor
      Box(Modifier.matchParentSize(), propagateMinConstraints = true) {
        Canvas(Modifier) {
          if (color != null) {
            drawRect(color, rect.topLeft, rect.size)
          }
          if (deletedColor != null) {

            // height taken by the deleted-lines interlines shown above this line
            val deletedInterlineHeight = visibleLine.interlinesAboveLine
              .filter { (it.second is DiffInterline) && (it.second as DiffInterline).isDeletion }
              .measure()
              .toRatio() * visibleLine.height


            // A nonzero height means deletion interlines sit above this line.
            val doWeHaveDeletedInterline = deletedInterlineHeight > 0.dp

            // A 1dp strip just below the rect marks that the following line is deleted.
            if (deletedNext) {
              val next = rect.copy(top = rect.bottom, bottom = rect.bottom + 1.dp.toPx())
              drawRect(deletedColor, next.topLeft, next.size)
            }
            if (deleted && visibleLine.text.lineNumber == 0L && doWeHaveDeletedInterline) {
              val deletedRect = rect.copy(bottom = rect.top + 1.dp.toPx())
              drawRect(deletedColor, deletedRect.topLeft, deletedRect.size)
            }
            if (deleted) {
              // This 1dp strip ends at the bottom of the deletion interlines. With 20dp of
              // interlines it spans 19dp to 20dp below rect.top, and with none it sits just above
              // the rect.
              val deletedRect = rect.copy(top = rect.top - 1.dp.toPx() + deletedInterlineHeight.toPx(), bottom = rect.top + deletedInterlineHeight.toPx())
              drawRect(deletedColor, deletedRect.topLeft, deletedRect.size)
            }
          }
        }
      }
    }
  }
}
