// Stand-in for the host editor's diff markup: fragment readers, line statuses, markup, interlines, gutter widgets, reverts.
package fleet.diff.frontend

import andel.editor.replaceRange
import andel.intervals.Interval
import andel.intervals.Intervals
import andel.lines.GutterWidget
import andel.lines.Interline
import andel.text.Text
import andel.text.TextLines
import andel.text.TextRange
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.byEntityType
import fleet.common.document.EditorEntity
import fleet.compose.theme.keys.TextAttributes
import fleet.diff.SideBySideDiff
import fleet.diff.SideBySideDiffFragment
import fleet.diff.SideBySideDiffFragmentType
import fleet.diff.ThreeSideDiff
import fleet.diff.ThreeSideDiffSide
import fleet.diff.hoveredFragments
import fleet.diff.leftEditRange
import fleet.diff.lineRange
import fleet.diff.rightEditRange
import fleet.frontend.editor.edit
import fleet.frontend.editor.navigate
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import noria.model.ThemeKey
import noria.model.components.editor.MarkupData
import noria.model.editorScheme

/** One side of a diff's fragments: fragment i spans lineCount(i) lines from startLine(i). */
interface DiffFragmentReader {
  val size: Int
  fun startLine(i: Int): Long
  fun lineCount(i: Int): Int
  fun type(i: Int): SideBySideDiffFragmentType

  /** Chars of fragment i's lines in [text], separators included. */
  fun editRange(i: Int, text: Text): TextRange = text.lineRange(startLine(i), lineCount(i).toLong())
}

private class ListReader(private val starts: List<Long>, private val counts: List<Int>, private val types: List<SideBySideDiffFragmentType>) : DiffFragmentReader {
  override val size: Int get() = starts.size
  override fun startLine(i: Int) = starts[i]
  override fun lineCount(i: Int) = counts[i]
  override fun type(i: Int) = types[i]
}

fun leftDiffReader(diff: SideBySideDiff): DiffFragmentReader =
  diff.fragments.let { fs -> ListReader(fs.map { it.leftStartLine }, fs.map { it.leftLineCount.toInt() }, fs.map { it.type }) }

fun rightDiffReader(diff: SideBySideDiff): DiffFragmentReader =
  diff.fragments.let { fs -> ListReader(fs.map { it.rightStartLine }, fs.map { it.rightLineCount.toInt() }, fs.map { it.type }) }

fun threeSideDiffReader(diff: ThreeSideDiff, side: ThreeSideDiffSide): DiffFragmentReader =
  diff.fragments.let { fs ->
    ListReader(fs.map { it.startLine(side) }, fs.map { it.linesCount(side) },
               fs.map { if (side == ThreeSideDiffSide.RIGHT) it.baseToRight.type else it.leftToBase.type })
  }

/** Start offset of [line] (the text end past the last line). */
fun fromChar(line: Long, lines: TextLines, text: Text): Long = if (line >= text.linesCount()) text.charsCount() else text.line(line).fromChar

/** End offset of the lines before [line], separators included (the start of [line]). */
fun toChar(line: Long, lines: TextLines, text: Text): Long = fromChar(line, lines, text)

/** Diff highlighting of a range, by theme key. */
data class DiffMarkupData(val attributes: ThemeKey<TextAttributes>) : MarkupData

/** Theme keys of conflict fragments: one-side and both-side changes, and word-level added/deleted/modified. */
data class MarkupColors(
  val onlyOurFragment: ThemeKey<TextAttributes>,
  val notOnlyOurFragment: ThemeKey<TextAttributes>,
  val diffAdded: ThemeKey<TextAttributes>,
  val diffDeleted: ThemeKey<TextAttributes>,
  val diffModified: ThemeKey<TextAttributes>,
)

private fun sideMarkup(our: DiffFragmentReader, their: DiffFragmentReader, text: Text, onlyOurs: ThemeKey<TextAttributes>): Intervals<Long, MarkupData> =
  Intervals.fromIntervals((0 until our.size).filter { our.lineCount(it) > 0 && our.type(it) != SideBySideDiffFragmentType.UNCHANGED }.map { i ->
    val r = our.editRange(i, text)
    Interval(r.start, maxOf(r.start, r.end - 1), DiffMarkupData(if (their.lineCount(i) == 0) onlyOurs else editorScheme.diffModified) as MarkupData)
  })

/** Markup of the old (left) side: deleted and modified lines. */
fun leftDiffMarkup(our: DiffFragmentReader, their: DiffFragmentReader, text: Text): Intervals<Long, MarkupData> =
  sideMarkup(our, their, text, editorScheme.diffDeleted)

/** Markup of the new (right) side: added and modified lines. */
fun rightDiffMarkup(our: DiffFragmentReader, their: DiffFragmentReader, text: Text): Intervals<Long, MarkupData> =
  sideMarkup(our, their, text, editorScheme.diffAdded)

/** Markup of fragment [index] of a three-side view. */
fun fragmentMarkup(reader: DiffFragmentReader, theirs: List<DiffFragmentReader>, index: Int, text: Text, colors: MarkupColors): List<Interval<Long, MarkupData>> {
  val r = reader.editRange(index, text)
  val key = if (theirs.any { it.lineCount(index) > 0 }) colors.notOnlyOurFragment else colors.onlyOurFragment
  return listOf(Interval(r.start, maxOf(r.start, r.end - 1), DiffMarkupData(key)))
}

/** Something drawn between lines where the other side has lines this side lacks. */
class DiffInterline(
  val lineCount: Int,
  val isDeletion: Boolean,
  val color: ThemeKey<TextAttributes>?,
  val widget: GutterWidget?,
  private val editors: Pair<EditorEntity, EditorEntity>? = null,
) : Interline {
  val leftEditor: EditorEntity get() = checkNotNull(editors) { "interline without editors" }.first
  val rightEditor: EditorEntity get() = checkNotNull(editors) { "interline without editors" }.second
  override fun toString() = "DiffInterline($lineCount lines, deletion=$isDeletion)"
}

private fun interlineAt(reader: DiffFragmentReader, index: Int, text: Text, interline: Interline): Interval<Long, Interline> {
  val at = reader.editRange(index, text).start
  return Interval(at, at, interline)
}

/** Interline of an empty fragment [index] of a three-side view. */
fun diffFragmentInterline(reader: DiffFragmentReader, theirs: List<DiffFragmentReader>, index: Int, text: Text,
                          color: ThemeKey<TextAttributes>, widget: GutterWidget?): Interval<Long, Interline> =
  interlineAt(reader, index, text, DiffInterline(theirs.maxOfOrNull { it.lineCount(index) } ?: 0, false, color, widget))

/** Interlines where the other side added lines (this side has none), with the widget [widget] gives. */
fun addedInterlines(our: DiffFragmentReader, their: DiffFragmentReader, text: Text, widget: (Int) -> GutterWidget?): Intervals<Long, Interline> =
  Intervals.fromIntervals((0 until our.size).filter { our.lineCount(it) == 0 && their.lineCount(it) > 0 }.map { i ->
    interlineAt(our, i, text, DiffInterline(their.lineCount(i), our.type(i) == SideBySideDiffFragmentType.DELETED, editorScheme.diffAdded, widget(i)))
  })

/** A gutter button at the first line of fragment [index]. */
fun gutterWidgetInterval(reader: DiffFragmentReader, index: Int, text: Text, widget: GutterWidget): Interval<Long, GutterWidget> {
  val at = reader.editRange(index, text).start
  return Interval(at, at, widget)
}

/** Markup, gutter widgets and interlines one side of a diff view adds to its editor. */
data class DiffSideEditorMarkup(
  var markup: Intervals<Long, MarkupData> = Intervals.empty(),
  var gutterWidgets: Intervals<Long, GutterWidget> = Intervals.empty(),
  var interlines: Intervals<Long, Interline> = Intervals.empty(),
) {
  fun append(other: DiffSideEditorMarkup): DiffSideEditorMarkup =
    DiffSideEditorMarkup(markup.addIntervals(other.markup.asIterable()), gutterWidgets.addIntervals(other.gutterWidgets.asIterable()),
                         interlines.addIntervals(other.interlines.asIterable()))
}

/** Replacing [newRange] of [editor]'s text by [oldRange] of [existingFromNew]: reverts one change. */
data class ApplyChunk(val oldRange: TextRange, val newRange: TextRange, val existingFromNew: Text, val editor: EditorEntity) {
  fun apply(change: ChangeScope) {
    val doc = editor.document.text.charSequence()
    val old = existingFromNew.charSequence()
    var (newStart, oldStart) = newRange.start.toInt() to oldRange.start.toInt()
    // at the end of both texts, the separator after the last common line may exist on one side only
    if (newRange.end.toInt() == doc.length && oldRange.end.toInt() == old.length) {
      if (newStart > 0 && doc[newStart - 1] != '\n' && oldStart > 0 && old[oldStart - 1] == '\n') oldStart--
      else if (oldStart > 0 && old[oldStart - 1] != '\n' && newStart > 0 && doc[newStart - 1] == '\n') newStart--
    }
    val replacement = old.substring(oldStart, oldRange.end.toInt())
    editor.edit(change) { document.replaceRange(TextRange(newStart.toLong(), newRange.end), replacement) }
  }

  fun apply(pluginScope: PluginScope) {
    pluginScope.changeAsync { apply(this) }
  }
}

/** A gutter button that runs [action]. */
class ApplyWidget(val icon: ThemeKey<String>, val pluginScope: PluginScope? = null, val action: (PluginScope) -> Unit) : GutterWidget {
  override fun toString() = "ApplyWidget($icon)"
}

/** A gutter button that reverts [chunk]. */
data class RevertGutterWidget(val chunk: ApplyChunk) : GutterWidget

fun ApplyChunk.interlineRevertWidget(): GutterWidget = RevertGutterWidget(this)

/** The revert of fragment [index]: our side (old text [text]) back into [rightEditor]. */
fun buildChunk(our: DiffFragmentReader, their: DiffFragmentReader, index: Int, text: Text, rightEditor: EditorEntity): ApplyChunk =
  ApplyChunk(our.editRange(index, text), their.editRange(index, rightEditor.document.text), text, rightEditor)

/** Gutter widgets for the fragments whose type passes [predicate]. */
fun gutterWidgets(our: DiffFragmentReader, their: DiffFragmentReader, text: Text, rightEditor: EditorEntity,
                  predicate: (SideBySideDiffFragmentType) -> Boolean, computeWidget: (ApplyChunk) -> GutterWidget): Intervals<Long, GutterWidget> =
  Intervals.fromIntervals((0 until our.size).filter { predicate(our.type(it)) && our.lineCount(it) > 0 }.map { i ->
    gutterWidgetInterval(our, i, text, computeWidget(buildChunk(our, their, i, text, rightEditor)))
  })

/** The diff interline at [line] of [editor]'s document, from the kept diff markup. */
fun findDiffInterline(line: Int, editor: EditorEntity): DiffInterline? {
  val text = editor.document.text
  if (line >= text.linesCount()) return null
  val at = text.line(line).fromChar
  return diffMarkupOf(editor.document)?.interlines?.query(at, at)?.firstNotNullOfOrNull { it.data as? DiffInterline }
}

/** The kept diff markup of [editor]'s document if it has a gutter widget in [from, to]. */
fun findAddedLineMarkupInTextRange(editor: EditorEntity, from: Long, to: Long): DiffMarkup? =
  byEntityType(DiffMarkup::class).firstOrNull { it.document == editor.document && it.gutterWidgets.query(from, to).isNotEmpty() }

// --- gutter line statuses ---

enum class GutterDiffLineType { ADDED, MODIFIED, DELETED, CONFLICT, SAME }

/** Status of one line; [fragment] is the index of its fragment (-1 for none). */
class GutterDiffLineStatus(val type: GutterDiffLineType, val fragment: Int = -1, private val first: Boolean = true, private val last: Boolean = true) {
  fun isFirstLine(): Boolean = first
  fun isLastLine(): Boolean = last
  override fun toString() = "$type#$fragment"
}

/** Statuses of the lines [start, end] (and the line after). */
class DiffChunk(private val statuses: Map<Long, GutterDiffLineStatus>) {
  fun getStatus(line: Long): GutterDiffLineStatus = statuses[line] ?: SAME

  /** Whether both lines belong to the same changed fragment. */
  fun checkInOneRange(line: Long, other: Long): Boolean = getStatus(line).fragment.let { it >= 0 && it == getStatus(other).fragment }

  private companion object {
    val SAME = GutterDiffLineStatus(GutterDiffLineType.SAME)
  }
}

fun buildDiffChunk(fragments: List<SideBySideDiffFragment>, startLine: Long, endLineInclusive: Long, conflictLines: Set<Long>): DiffChunk {
  val map = HashMap<Long, GutterDiffLineStatus>()
  fragments.forEachIndexed { i, f ->
    when {
      f.type == SideBySideDiffFragmentType.UNCHANGED -> {}
      f.rightLineCount == 0L -> if (f.rightStartLine in startLine..endLineInclusive + 1) map[f.rightStartLine] = GutterDiffLineStatus(GutterDiffLineType.DELETED, i)
      else -> {
        val type = if (f.leftLineCount == 0L) GutterDiffLineType.ADDED else GutterDiffLineType.MODIFIED
        for (line in maxOf(f.rightStartLine, startLine)..minOf(f.rightEndLine - 1, endLineInclusive + 1)) {
          map[line] = GutterDiffLineStatus(type, i, line == f.rightStartLine, line == f.rightEndLine - 1)
        }
      }
    }
  }
  conflictLines.forEach { map[it] = GutterDiffLineStatus(GutterDiffLineType.CONFLICT) }
  return DiffChunk(map)
}

/**
 * A click on the line status of [line]: reverts its change when [revertible], else puts the caret
 * on the change when [navigate].
 */
fun changeDiffOnLine(change: ChangeScope, diff: DocumentDiff, editor: EditorEntity, line: Long, navigate: Boolean,
                     pluginScope: PluginScope, revertible: Boolean) {
  val fragment = diff.diff.hoveredFragments(line) ?: return
  if (revertible) {
    val old = diff.oldDocument.text
    ApplyChunk(fragment.leftEditRange(old), fragment.rightEditRange(editor.document.text), old, editor).apply(change)
  }
  else if (navigate) editor.navigate(change, fromChar(fragment.rightStartLine, editor.document.text.lines(), editor.document.text))
}

/** Moves the caret of [editor] to the next (previous when [backward]) change, going round at the end. */
suspend fun selectNextChange(pluginScope: PluginScope, diff: DocumentDiff, editor: EditorEntity, backward: Boolean) {
  change {
    val text = editor.document.text
    val line = text.lineAtCharOffset(editor.carets.firstOrNull()?.offset ?: 0).lineNumber
    val starts = diff.diff.fragments.filter { it.type != SideBySideDiffFragmentType.UNCHANGED }.map { it.rightStartLine }.distinct()
    if (starts.isEmpty()) return@change
    val target = if (backward) starts.lastOrNull { it < line } ?: starts.last() else starts.firstOrNull { it > line } ?: starts.first()
    editor.navigate(this, fromChar(target, text.lines(), text))
  }
}
