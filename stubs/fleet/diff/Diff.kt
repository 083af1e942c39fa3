// Stand-in for the host editor's diff engine: line diffs by java-diff-utils, side-by-side and three-side fragments.
package fleet.diff

import andel.operation.Op
import andel.operation.Operation
import andel.text.Text
import andel.text.TextRange
import com.github.difflib.DiffUtils
import fleet.common.document.minimalOperation

enum class SideBySideDiffFragmentType { ADDED, DELETED, MODIFIED, UNCHANGED }

/** One changed block: lines [start, start + count) on each side, with the char offsets of those lines. */
data class SideBySideDiffFragment(
  val leftStartLine: Long,
  val leftLineCount: Long,
  val rightStartLine: Long,
  val rightLineCount: Long,
  val type: SideBySideDiffFragmentType = typeOf(leftLineCount, rightLineCount),
  val leftStartOffset: Long = 0,
  val leftEndOffset: Long = 0,
  val rightStartOffset: Long = 0,
  val rightEndOffset: Long = 0,
) {
  val leftEndLine: Long get() = leftStartLine + leftLineCount
  val rightEndLine: Long get() = rightStartLine + rightLineCount
}

internal fun typeOf(left: Long, right: Long): SideBySideDiffFragmentType = when {
  left == 0L && right == 0L -> SideBySideDiffFragmentType.UNCHANGED
  left == 0L -> SideBySideDiffFragmentType.ADDED
  right == 0L -> SideBySideDiffFragmentType.DELETED
  else -> SideBySideDiffFragmentType.MODIFIED
}

data class SideBySideDiff(val fragments: List<SideBySideDiffFragment>)

/** Line starts of a text; a text of n separators has n + 1 lines (the last may be empty). */
class LineIndex(val chars: CharSequence) {
  private val starts: IntArray = run {
    val list = ArrayList<Int>().apply { add(0) }
    for (i in chars.indices) if (chars[i] == '\n') list.add(i + 1)
    list.toIntArray()
  }
  val lineCount: Int get() = starts.size
  /** Start offset of line n; the text length for n >= lineCount. */
  fun start(n: Long): Long = if (n < starts.size) starts[n.toInt()].toLong() else chars.length.toLong()
  fun end(n: Long): Long = if (n + 1 < starts.size) starts[n.toInt() + 1] - 1L else chars.length.toLong()
  fun lines(): List<String> = (0 until lineCount).map { chars.substring(start(it.toLong()).toInt(), end(it.toLong()).toInt()) }
  /** Chars of lines [startLine, startLine + count), separators included. */
  fun range(startLine: Long, count: Long): Pair<Long, Long> = start(startLine) to start(startLine + count)
}

fun lineIndex(text: Text): LineIndex = LineIndex(text.charSequence())

/** Chars of lines [startLine, startLine + count) of [this], separators included. */
fun Text.lineRange(startLine: Long, count: Long): TextRange {
  fun start(n: Long) = if (n >= linesCount()) charsCount() else line(n).fromChar
  return TextRange(start(startLine), start(startLine + count))
}

/** Changed blocks between two line lists: (leftStart, leftCount, rightStart, rightCount). */
internal fun lineChunks(left: List<String>, right: List<String>): List<LongArray> =
  DiffUtils.diff(left, right).deltas
    .map { longArrayOf(it.source.position.toLong(), it.source.size().toLong(), it.target.position.toLong(), it.target.size().toLong()) }
    .sortedBy { it[0] }

internal fun fragment(l: LineIndex, ls: Long, lc: Long, r: LineIndex, rs: Long, rc: Long,
                      type: SideBySideDiffFragmentType = typeOf(lc, rc)): SideBySideDiffFragment {
  val (lso, leo) = l.range(ls, lc)
  val (rso, reo) = r.range(rs, rc)
  return SideBySideDiffFragment(ls, lc, rs, rc, type, lso, leo, rso, reo)
}

internal fun sideBySide(l: LineIndex, r: LineIndex): SideBySideDiff =
  SideBySideDiff(lineChunks(l.lines(), r.lines()).map { fragment(l, it[0], it[1], r, it[2], it[3]) })

/** Line diff of two texts. */
fun ijDiff(left: Text, right: Text): SideBySideDiff = sideBySide(lineIndex(left), lineIndex(right))

/**
 * Regions where any side differs from [common]: each region is [commonStart, commonEnd) plus
 * [start, end) on every side. Touching or overlapping changes of different sides join one region.
 */
internal fun alignedRegions(common: List<String>, sides: List<List<String>>): List<Pair<LongArray, List<LongArray>>> {
  // chunks as (commonStart, commonCount, sideStart, sideCount), common side first
  val chunks = sides.map { side -> lineChunks(common, side) }
  val spans = chunks.flatten().map { it[0] to it[0] + it[1] }.sortedBy { it.first }
  val merged = ArrayList<LongArray>()
  for ((s, e) in spans) {
    val last = merged.lastOrNull()
    if (last != null && s <= last[1]) last[1] = maxOf(last[1], e) else merged.add(longArrayOf(s, e))
  }
  return merged.map { region ->
    val (cs, ce) = region[0] to region[1]
    region to chunks.map { sideChunks ->
      // side lines are common lines shifted by the size changes of the chunks before
      var before = 0L
      var inside = 0L
      for (c in sideChunks) {
        val cEnd = c[0] + c[1]
        if (cEnd < cs) before += c[3] - c[1]
        else if (c[0] <= ce) inside += c[3] - c[1]
      }
      longArrayOf(cs + before, ce + before + inside)
    }
  }
}

/**
 * Diffs of ours and theirs (left sides) against [text] (right side). With theirs given, both diffs
 * have one fragment per changed region of [text], so fragment i of one matches fragment i of the other;
 * a side without change there gets an UNCHANGED fragment.
 */
fun ij3WayDiff(text: Text, ours: Text, theirs: Text?): Pair<SideBySideDiff, SideBySideDiff?> {
  val t = lineIndex(text)
  val o = lineIndex(ours)
  if (theirs == null) return sideBySide(o, t) to null
  val th = lineIndex(theirs)
  val (tl, ol, thl) = Triple(t.lines(), o.lines(), th.lines())
  val regions = alignedRegions(tl, listOf(ol, thl))
  fun side(i: Int, l: LineIndex, ll: List<String>) = SideBySideDiff(regions.map { (c, s) ->
    val (ls, le) = s[i][0] to s[i][1]
    val same = le - ls == c[1] - c[0] && (0 until le - ls).all { ll[(ls + it).toInt()] == tl[(c[0] + it).toInt()] }
    fragment(l, ls, le - ls, t, c[0], c[1] - c[0], if (same) SideBySideDiffFragmentType.UNCHANGED else typeOf(le - ls, c[1] - c[0]))
  })
  return side(0, o, ol) to side(1, th, thl)
}

/** Line-status form: UNCHANGED fragments dropped, touching fragments joined. */
fun mergeConsecutiveFragments(fragments: List<SideBySideDiffFragment>): List<SideBySideDiffFragment> {
  val out = ArrayList<SideBySideDiffFragment>()
  for (f in fragments) {
    if (f.type == SideBySideDiffFragmentType.UNCHANGED) continue
    val last = out.lastOrNull()
    if (last != null && last.leftEndLine == f.leftStartLine && last.rightEndLine == f.rightStartLine) {
      val lc = last.leftLineCount + f.leftLineCount
      val rc = last.rightLineCount + f.rightLineCount
      out[out.size - 1] = last.copy(leftLineCount = lc, rightLineCount = rc, type = typeOf(lc, rc),
                                    leftEndOffset = f.leftEndOffset, rightEndOffset = f.rightEndOffset)
    }
    else out.add(f)
  }
  return out
}

@JvmName("mergeConsecutiveFragmentsOf")
fun List<SideBySideDiffFragment>.mergeConsecutiveFragments(): List<SideBySideDiffFragment> = mergeConsecutiveFragments(this)

/** The fragment that covers [line] of the right side (a deletion covers the line it sits before). */
fun SideBySideDiff.hoveredFragments(line: Long): SideBySideDiffFragment? =
  fragments.firstOrNull { f ->
    f.type != SideBySideDiffFragmentType.UNCHANGED &&
    (if (f.rightLineCount == 0L) f.rightStartLine == line else line >= f.rightStartLine && line < f.rightEndLine)
  }

fun SideBySideDiffFragment.leftEditRange(text: Text): TextRange = text.lineRange(leftStartLine, leftLineCount)

fun SideBySideDiffFragment.rightEditRange(text: Text): TextRange = text.lineRange(rightStartLine, rightLineCount)

/** The edit that turns [left] (empty when null) into [right], one replace per fragment (the fragments are computed when null). */
fun computeDiffEdit(left: Text?, right: Text, fragments: List<SideBySideDiffFragment>?): Operation {
  val l = left?.charSequence()?.toString() ?: ""
  val r = right.charSequence().toString()
  val (li, ri) = LineIndex(l) to LineIndex(r)
  val ops = ArrayList<Op>()
  var pos = 0L
  for (f in fragments ?: sideBySide(li, ri).fragments) {
    if (f.type == SideBySideDiffFragmentType.UNCHANGED) continue
    val (ls, le) = li.range(f.leftStartLine, f.leftLineCount)
    val (rs, re) = ri.range(f.rightStartLine, f.rightLineCount)
    if (ls > pos) ops.add(Op.Retain(ls - pos))
    ops.add(Op.Replace(l.substring(ls.toInt(), le.toInt()), r.substring(rs.toInt(), re.toInt())))
    pos = le
  }
  if (pos < l.length) ops.add(Op.Retain(l.length - pos))
  val op = Operation(ops)
  // line ranges miss a last line without separator; then the edit is one plain replace
  return if (op.apply(l) == r) op else minimalOperation(l, r)
}
