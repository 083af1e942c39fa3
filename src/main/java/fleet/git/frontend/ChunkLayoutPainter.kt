/*
 * Supplies a drawing callback for one blame chunk. When invoked with a NoriaContext and the
 * viewport rectangle, it builds a full-size Canvas whose draw function is a ChunkTextPainter. That
 * painter receives every constructor value plus the viewport. The class itself only stores values
 * and forwards them, so all positioning and text drawing happens in ChunkTextPainter.
 */
package fleet.git.frontend

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import noria.NoriaContext
import org.jetbrains.skia.TextLine

internal class ChunkLayoutPainter(private val lastLine: Boolean,
                                  private val color: Color,
                                  private val dates: Map<String, TextLine>,
                                  private val blameChunk: HeatedBlameChunk,
                                  private val datePadding: Float,
                                  private val baseline: Dp,
                                  private val topHalfLeading: Dp,
                                  private val names: Map<String, TextLine>,
                                  private val dateWidth: Dp,
                                  private val namePadding: Float) : (NoriaContext, IntRect) -> Unit {
    override fun invoke(layoutScope: NoriaContext,
                        viewport: IntRect) {
        // A fresh painter is constructed on every invoke, so it always carries the viewport passed
        // to this call.
        layoutScope.Canvas(modifier = Modifier.fillMaxSize(),
                           onDraw = ChunkTextPainter(lastLine, viewport, color, dates, blameChunk, datePadding, baseline, topHalfLeading, names, dateWidth, namePadding))
    }
}
