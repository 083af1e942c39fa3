/*
 * Builds the gutter viewport that paints diff change markers beside the visible editor lines. On
 * each call it reads the current editor data and maps the visible lines to document line numbers.
 * It drops the diff fragments whose index is in excludeFragments and builds one DiffChunk for that
 * line range. The returned Viewport gives each line a canvas of lineStatusWidth, wired through
 * linePointerInput to the shared hoveredLineNumber cell. Lines whose status is not SAME get a
 * colored status rect, highlighted when the hovered line lies in the same change range.
 */
package fleet.git.frontend

import andel.lines.Line

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.translate

import fleet.common.document.EditorEntity
import fleet.diff.SideBySideDiffFragment
import fleet.diff.frontend.DiffChunk
import fleet.diff.frontend.DocumentDiff
import fleet.diff.frontend.GutterDiffLineStatus
import fleet.diff.frontend.GutterDiffLineType
import fleet.diff.frontend.buildDiffChunk
import fleet.frontend.ui.editor.GutterExtender
import fleet.frontend.ui.editor.lineStatusWidth

import it.unimi.dsi.fastutil.longs.LongOpenHashSet

import noria.NoriaContext
import noria.ui.components.editor.EditorData

class DiffViewportProvider(private val editorDataState: State<EditorData>,
                           private val documentDiff: DocumentDiff?,
                           private val editorEntity: EditorEntity,
                           private val excludeFragments: Set<Int>) : Function2<NoriaContext, List<Line>, GutterExtender.Viewport> {

  override fun invoke(context: NoriaContext, visibleLines: List<Line>): GutterExtender.Viewport {
    val editorData = editorDataState.value
    val text = editorData.text
    val textLines = text.lines()
    // The range runs from the start offset of the first visible line to the end offset of the
    // last. visibleLines must be non-empty, because first() and last() throw on an empty list.
    val startLine = textLines.atCharOffset(visibleLines.first().from).lineNumber
    val endLine = textLines.atCharOffset(visibleLines.last().to).lineNumber

    // Exclusion is by the fragment's position in the full list, so indices in excludeFragments
    // must match the unfiltered order. A missing documentDiff or diff falls back to an empty
    // fragment list.
    val diff: List<SideBySideDiffFragment> = documentDiff?.diff?.fragments?.filterIndexed { num, _ ->
        num !in excludeFragments
      } ?: emptyList<SideBySideDiffFragment>()

    val diffChunk: DiffChunk = buildDiffChunk(diff,
                                              startLine,
                                              endLine,
                                              LongOpenHashSet()
    )
    return GutterExtender.Viewport { line ->
      GutterExtender.ForLine({
        val lineNumber = line.text.lineNumber
        val gutterDiffLine: GutterDiffLineStatus = diffChunk.getStatus(lineNumber)
        val isGutterLine = gutterDiffLine.type != GutterDiffLineType.SAME

        val rects = if (isGutterLine) {
          // the hovered line is only tracked for lines that carry a change marker
          val staticLineStatus = read(line.hoveredLineNumber)
          val hoveredRegions: Boolean =
            if (staticLineStatus == null) false else diffChunk.checkInOneRange(
              lineNumber,
              staticLineStatus
            )
          val color = getLineStatusColor(gutterDiffLine.type, null, hoveredRegions)
          fullLineStatusRect(line,
                             gutterDiffLine,
                             hoveredRegions,
                             editorData.text,
                             editorData.interlines,
                             color)

        } else {
          // SAME lines get no rect, but their canvas is still built below, so the gutter width and
          // the hover tracking stay in place.
          null
        }
        Canvas(
          Modifier.linePointerInput(documentDiff,
                                    editorEntity,
                                    line.hoveredLineNumber,
                                    lineNumber,
                                    false
          ).size(lineStatusWidth, line.metrics.totalHeight)) {
          if (rects != null) {
            // fullLineStatusRect yields a Dp offset and a draw block. The block runs inside a
            // translation by that offset, converted to pixels.
            val (dpOffset, block) = rects
            val offset = dpOffset.toOffset()
            translate(offset.x, offset.y) {
              block(this)
            }
          }
        }
      },
                             null)
    }
  }

}
