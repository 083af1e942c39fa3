/*
 * Draws one blame chunk's date and author name onto the Compose canvas, using Skia text lines that
 * were prepared in advance. All drawing runs inside a temporary translation, which is the
 * viewport's top-left corner unless lastLine is set. The date is drawn at datePadding and the name
 * after the date column, both on a shared baseline, and then the translation is reversed. Text
 * lines are looked up by the chunk's shortTimestamp and shortName, so both maps must already hold
 * those keys or the !! lookups throw.
 */
package fleet.git.frontend

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import fleet.compose.theme.toPaint
import org.jetbrains.skia.TextLine
import org.jetbrains.skia.impl.use

internal class ChunkTextPainter(private val lastLine: Boolean,
                                private val viewport: IntRect,
                                private val color: Color,
                                private val dates: Map<String, TextLine>,
                                private val blameChunk: HeatedBlameChunk,
                                private val datePadding: Float,
                                private val baseline: Dp,
                                private val topHalfLeading: Dp,
                                private val names: Map<String, TextLine>,
                                private val dateWidth: Dp,
                                private val namePadding: Float) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        // For the last line the offset is zero, so drawing stays at the canvas origin. Otherwise,
        // a viewport at (0, 120) shifts everything down by 120 px.
        val (xtrans, ytrans) = if(!lastLine) {
            viewport.topLeft.x to viewport.topLeft.y
        }
        else { 0 to 0 }
        drawScope.drawContext.transform.translate(xtrans.toFloat(), ytrans.toFloat())
        val cnv = drawScope.drawContext.canvas
        color.toPaint().use { paint ->
            val dateLayout = dates[blameChunk.guilty.shortTimestamp]!!
            cnv.nativeCanvas.drawTextLine(dateLayout,
                                          datePadding,
                                          drawScope.run { (baseline + topHalfLeading).roundToPx().toFloat() },
                                          paint)
            val nameLayout = names[blameChunk.guilty.shortName]!!
            cnv.nativeCanvas.drawTextLine(nameLayout,
                                          drawScope.run { dateWidth.roundToPx() + namePadding },
                                          drawScope.run { (baseline + topHalfLeading).roundToPx().toFloat() },
                                          paint)
        }
        // Undoing the translation restores the canvas transform for whatever draws after this
        // painter.
        drawScope.drawContext.transform.translate(-xtrans.toFloat(), -ytrans.toFloat())
    }
}
