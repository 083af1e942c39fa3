/*
 * Builds the gutter content for the visible part of an editor. The left part shows each line's
 * diff status, tinted by blame heat, and the right part shows blame info. The diff chunk is built
 * once per call for the visible line range. Each line's lambdas then look up their own blame
 * chunk.
 */
package fleet.git.frontend

import andel.intervals.mapValues
import andel.lines.Line
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import fleet.common.document.EditorEntity
import fleet.diff.frontend.DocumentDiff
import fleet.diff.frontend.buildDiffChunk
import fleet.frontend.ui.editor.GutterExtender
import noria.NoriaContext
import noria.ui.components.editor.EditorData
import org.jetbrains.skia.TextLine

internal class BlameViewport(
  private val editorDataState: State<EditorData>,
  private val docVsHeadDiff: DocumentDiff?,
  private val blame: GitBlameEntity?,
  private val editorEntity: EditorEntity,
  private val blameWidth: Dp,
  private val dateWidth: Dp,
  private val dates: Map<String, TextLine>,
  private val names: Map<String, TextLine>,
) : (NoriaContext, List<Line>) -> GutterExtender.Viewport {
  /**
   * The editor data is read once, so all lines in this viewport use the same text snapshot.
   */
  override fun invoke(context: NoriaContext, visibleLines: List<Line>): GutterExtender.Viewport {
    val editorData = editorDataState.value
    val lines = editorData.text.lines()
    // visibleLines must not be empty, because first() and last() throw on an empty list.
    val startLineNumber = lines.atCharOffset(visibleLines.first().from).lineNumber
    val endLineNumberInclusive = lines.atCharOffset(visibleLines.last().to).lineNumber
    // With no head diff, null conflict markup is passed for the visible lines.
    val conflictLines = conflictLines(docVsHeadDiff?.conflictMarkup, visibleLines)
    // A missing diff falls back to no fragments, so the chunk still covers the whole visible
    // range.
    val diffChunk = buildDiffChunk(docVsHeadDiff?.diff?.fragments ?: listOf(), startLineNumber, endLineNumberInclusive, conflictLines)

    // Each line queries the heat-weighted blame at its start offset, taking only the first chunk
    // found there.
    return GutterExtender.Viewport(
      forLine = { visibleLine ->
        // blame chunk covering the start of this line, weighted by the blame heat map
        val blameChunk = blame?.let { blameEntity ->
          blameEntity.blame
            ?.mapValues { HeatedBlameChunk.heat(it, blameEntity.heatMap.toMap()) }
            ?.query(visibleLine.text.fromChar, visibleLine.text.fromChar)
            ?.firstOrNull()
        }
        GutterExtender.ForLine(
          leftPart = {
            val markerColor = blameChunk?.data?.let { blameChunkColor(it.heat, it.totalHeat) }
            lineStatus(visibleLine, docVsHeadDiff, diffChunk, markerColor, editorEntity, editorData.interlines, editorData.text)
          },
          rightPart = {
            blame?.let {
              blameInfo(
                visibleLine = visibleLine,
                blameChunk = blameChunk,
                lineStatuses = diffChunk,
                blameWidth = blameWidth,
                dateWidth = dateWidth,
                firstLine = visibleLine.text.lineNumber == startLineNumber,
                dates = dates,
                names = names,
                blame = blame
              )
            }
          }
        )
      }
    )
  }
}
