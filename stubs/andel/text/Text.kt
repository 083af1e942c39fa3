// Stand-in for the host editor's text model: an immutable text with lines, ranges and edits.
package andel.text

import andel.operation.Op
import andel.operation.Operation

// Immutable text; line separators are kept as "\n" (see LineEnding for the file's own).
class Text private constructor(private val chars: String) {
  private val lineStarts: IntArray by lazy {
    val starts = ArrayList<Int>()
    starts.add(0)
    chars.forEachIndexed { i, c -> if (c == '\n') starts.add(i + 1) }
    starts.toIntArray()
  }

  fun charsCount(): Long = chars.length.toLong()

  // Number of lines: separators + 1 (an empty text has one empty line).
  fun linesCount(): Long = lineStarts.size.toLong()

  fun lines(): TextLines = TextLines(this)

  fun line(lineNumber: Long): TextLine {
    val n = lineNumber.toInt().coerceIn(0, lineStarts.size - 1)
    val from = lineStarts[n].toLong()
    val toIncl = if (n + 1 < lineStarts.size) lineStarts[n + 1].toLong() else charsCount()
    val to = if (n + 1 < lineStarts.size) toIncl - 1 else toIncl
    return TextLine(n.toLong(), from, to, toIncl)
  }

  fun line(lineNumber: Int): TextLine = line(lineNumber.toLong())

  fun lineAtCharOffset(offset: Long): TextLine {
    val o = offset.coerceIn(0, charsCount()).toInt()
    var i = lineStarts.binarySearch(o)
    if (i < 0) i = -i - 2
    return line(i.toLong())
  }

  fun charSequence(): CharSequence = chars

  fun charSequence(from: Long, to: Long): TextFragmentCharSequence = TextFragmentCharSequence(chars, from.toInt(), to.toInt())

  fun substring(from: Long, to: Long): String = chars.substring(from.toInt(), to.toInt())

  // The operation that replaces [from, to) with [replacement].
  fun replaceOperation(from: Long, to: Long, replacement: String): Operation {
    val ops = ArrayList<Op>()
    if (from > 0) ops.add(Op.Retain(from))
    ops.add(Op.Replace(substring(from, to), normalize(replacement)))
    if (to < charsCount()) ops.add(Op.Retain(charsCount() - to))
    return Operation(ops)
  }

  fun edit(operation: Operation): Text = Text(operation.apply(chars))

  override fun equals(other: Any?): Boolean = other is Text && other.chars == chars

  override fun hashCode(): Int = chars.hashCode()

  override fun toString(): String = chars

  companion object {
    fun makeText(s: String): Text = Text(normalize(s))

    fun fromString(s: String): Text = makeText(s)

    internal fun normalize(s: String): String = if (s.indexOf('\r') < 0) s else s.replace("\r\n", "\n").replace('\r', '\n')
  }
}

class TextLines(val text: Text) {
  val count: Long get() = text.linesCount()

  fun atCharOffset(offset: Long): TextLine = text.lineAtCharOffset(offset)

  fun line(lineNumber: Long): TextLine = text.line(lineNumber)
}

// A line: [fromChar, toChar) without its separator, toCharIncludingSeparator after it.
data class TextLine(val lineNumber: Long, val fromChar: Long, val toChar: Long, val toCharIncludingSeparator: Long)

data class TextRange(val start: Long, val end: Long) {
  constructor(start: Int, end: Int) : this(start.toLong(), end.toLong())

  val length: Long get() = end - start
}

enum class LineEnding(val separator: String) {
  LF("\n"), CRLF("\r\n"), CR("\r");
}

// A piece of a text, without copying.
class TextFragmentCharSequence(private val chars: String, private val from: Int, private val to: Int) : CharSequence {
  override val length: Int get() = to - from

  override fun get(index: Int): Char = chars[from + index]

  override fun subSequence(startIndex: Int, endIndex: Int): CharSequence = TextFragmentCharSequence(chars, from + startIndex, from + endIndex)

  override fun toString(): String = chars.substring(from, to)
}
