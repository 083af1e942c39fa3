package fleet.git.frontend

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl

import fleet.common.document.DocumentEntity
import fleet.frontend.editor.actions.IgnoredLinesForTrimProvider

/**
 * Reports the lines of a document that are unchanged relative to its HEAD diffs
 * ([GitDocumentHeadDiff]) as ignored for trimming.
 */
interface DiffIgnoredLinesForTrimProvider : IgnoredLinesForTrimProvider {
  /**
   * Returns an empty list when the document has no GitDocumentHeadDiff entities.
   */
  override fun ignoredLineRanges(document: DocumentEntity): List<LongRange> {
    val gitDocumentHeadDiffs = lookupImpl(DbContext.threadBound.impl, GitDocumentHeadDiff::document, document,
                                          GitDocumentHeadDiff::class)
    if (gitDocumentHeadDiffs.isEmpty()) return emptyList()

    val ignoredLines = gitDocumentHeadDiffs.flatMap { it.headDiff.lineStatusDiff }.map {
      val start = it.rightStartLine
      // Converts each changed block to an inclusive line range; a block of 3 lines starting at 10
      // gives 10..12. A zero-count block gives an empty range such as 10..9.
      LongRange(start, start + it.rightLineCount - 1)
    }

    // The last valid line index is linesCount minus one, so a 5-line text passes 4.
    return ignoredLines.unmodifiedLines(document.text.linesCount() - 1L)
  }
}
