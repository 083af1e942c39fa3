// Stand-in for the host editor's three-side diff and merge: fragments aligned on the base, conflict markers.
package fleet.diff

import andel.text.Text
import andel.text.TextRange

enum class ThreeSideDiffSide { LEFT, BASE, RIGHT }

/** One changed region: [leftToBase] maps LEFT to BASE lines, [baseToRight] maps BASE to RIGHT lines. */
data class ThreeSideDiffFragment(val leftToBase: SideBySideDiffFragment, val baseToRight: SideBySideDiffFragment) {
  fun startLine(side: ThreeSideDiffSide): Long = when (side) {
    ThreeSideDiffSide.LEFT -> leftToBase.leftStartLine
    ThreeSideDiffSide.BASE -> leftToBase.rightStartLine
    ThreeSideDiffSide.RIGHT -> baseToRight.rightStartLine
  }

  fun linesCount(side: ThreeSideDiffSide): Int = when (side) {
    ThreeSideDiffSide.LEFT -> leftToBase.leftLineCount
    ThreeSideDiffSide.BASE -> leftToBase.rightLineCount
    ThreeSideDiffSide.RIGHT -> baseToRight.rightLineCount
  }.toInt()

  fun startOffset(side: ThreeSideDiffSide): Long = when (side) {
    ThreeSideDiffSide.LEFT -> leftToBase.leftStartOffset
    ThreeSideDiffSide.BASE -> leftToBase.rightStartOffset
    ThreeSideDiffSide.RIGHT -> baseToRight.rightStartOffset
  }

  /** Chars of this fragment's lines in [text] of [side], the lines shifted by [linesOffset]. */
  fun editRange(side: ThreeSideDiffSide, text: Text, linesOffset: Int = 0): TextRange =
    text.lineRange(startLine(side) + linesOffset, linesCount(side).toLong())

  /** The fragment after the [target] side got [length] chars with the line count of [source]. */
  fun sidePatch(source: ThreeSideDiffSide, target: ThreeSideDiffSide, length: Int): ThreeSideDiffFragment {
    val count = linesCount(source).toLong()
    val start = startOffset(target)
    return when (target) {
      ThreeSideDiffSide.LEFT -> copy(leftToBase = leftToBase.copy(leftLineCount = count, leftEndOffset = start + length))
      ThreeSideDiffSide.RIGHT -> copy(baseToRight = baseToRight.copy(rightLineCount = count, rightEndOffset = start + length))
      ThreeSideDiffSide.BASE -> copy(leftToBase = leftToBase.copy(rightLineCount = count, rightEndOffset = start + length),
                                     baseToRight = baseToRight.copy(leftLineCount = count, leftEndOffset = start + length))
    }
  }

  /** The fragment after its BASE side was replaced by [length] chars. */
  fun patch(length: Int): ThreeSideDiffFragment = sidePatch(ThreeSideDiffSide.BASE, ThreeSideDiffSide.BASE, length)
}

class ThreeSideDiff(fragments: List<ThreeSideDiffFragment>) {
  @Suppress("PropertyName")
  val __fragments: MutableList<ThreeSideDiffFragment> = fragments.toMutableList()
  val fragments: List<ThreeSideDiffFragment> get() = __fragments
  override fun toString(): String = "ThreeSideDiff($fragments)"
}

/** Regions where left or right differ from base. */
fun buildThreeSideDiff(left: Text, base: Text, right: Text): ThreeSideDiff {
  val (l, b, r) = Triple(lineIndex(left), lineIndex(base), lineIndex(right))
  val (ll, bl, rl) = Triple(l.lines(), b.lines(), r.lines())
  fun type(x: List<String>, xs: Long, xe: Long, y: List<String>, ys: Long, ye: Long) =
    if (x.subList(xs.toInt(), xe.toInt()) == y.subList(ys.toInt(), ye.toInt())) SideBySideDiffFragmentType.UNCHANGED else typeOf(xe - xs, ye - ys)
  return ThreeSideDiff(alignedRegions(bl, listOf(ll, rl)).map { (c, s) ->
    val (bs, be) = c[0] to c[1]
    ThreeSideDiffFragment(fragment(l, s[0][0], s[0][1] - s[0][0], b, bs, be - bs, type(ll, s[0][0], s[0][1], bl, bs, be)),
                          fragment(b, bs, be - bs, r, s[1][0], s[1][1] - s[1][0], type(bl, bs, be, rl, s[1][0], s[1][1])))
  })
}

/** Line merge of left and right changes against base; null when both change the same lines differently. */
fun tryResolveConflict(left: CharSequence, base: CharSequence, right: CharSequence): CharSequence? {
  val (l, b, r) = Triple(LineIndex(left).lines(), LineIndex(base).lines(), LineIndex(right).lines())
  val out = ArrayList<String>()
  var pos = 0
  for ((c, s) in alignedRegions(b, listOf(l, r))) {
    out.addAll(b.subList(pos, c[0].toInt()))
    val bl = b.subList(c[0].toInt(), c[1].toInt())
    val ll = l.subList(s[0][0].toInt(), s[0][1].toInt())
    val rl = r.subList(s[1][0].toInt(), s[1][1].toInt())
    out.addAll(when {
      ll == bl -> rl
      rl == bl || ll == rl -> ll
      else -> return null
    })
    pos = c[1].toInt()
  }
  out.addAll(b.subList(pos, b.size))
  return out.joinToString("\n")
}

/** A block of git conflict markers: [start, end) is the whole block, the others its parts' contents. */
data class MergeConflict(val start: Long, val end: Long, val ours: TextRange, val base: TextRange?, val theirs: TextRange)

/** Conflict blocks of `<<<<<<<`, optional `|||||||`, `=======` and `>>>>>>>` lines. */
fun parseConflicts(text: Text): List<MergeConflict> {
  val li = lineIndex(text)
  val cs = li.chars
  val result = ArrayList<MergeConflict>()
  var start = -1L
  var base = -1L
  var sep = -1L
  for (n in 0 until li.lineCount.toLong()) {
    val line = cs.subSequence(li.start(n).toInt(), li.end(n).toInt())
    when {
      line.startsWith("<<<<<<<") -> { start = n; base = -1; sep = -1 }
      start < 0 -> {}
      line.startsWith("|||||||") && sep < 0 -> base = n
      line.startsWith("=======") && sep < 0 -> sep = n
      line.startsWith(">>>>>>>") && sep >= 0 -> {
        val oursEnd = if (base >= 0) base else sep
        result.add(MergeConflict(
          start = li.start(start), end = li.start(n + 1),
          ours = TextRange(li.start(start + 1), li.start(oursEnd)),
          base = if (base >= 0) TextRange(li.start(base + 1), li.start(sep)) else null,
          theirs = TextRange(li.start(sep + 1), li.start(n))))
        start = -1
      }
    }
  }
  return result
}
