// Stand-in for the host editor's UI toolkit text values: annotated strings, links, placeholders.
package androidx.compose.ui.text

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

sealed class LinkAnnotation {
  class Clickable(val tag: String, val linkInteractionListener: ((LinkAnnotation) -> Unit)? = null) : LinkAnnotation()
  class Url(val url: String) : LinkAnnotation()
}

enum class PlaceholderVerticalAlign { AboveBaseline, Top, Bottom, Center, TextTop, TextBottom, TextCenter }

class Placeholder(val width: TextUnit, val height: TextUnit, val placeholderVerticalAlign: PlaceholderVerticalAlign)

data class SpanStyle(val color: Color? = null, val fontWeight: FontWeight? = null)

/** Text with its link and inline-content ranges. */
class AnnotatedString(val text: String, val links: List<Triple<Int, Int, LinkAnnotation>> = emptyList(), val inline: Map<Int, String> = emptyMap()) : CharSequence by text {
  override fun toString() = text

  class Builder {
    val sb = StringBuilder()
    val links = mutableListOf<Triple<Int, Int, LinkAnnotation>>()
    val inline = linkedMapOf<Int, String>()
    val length get() = sb.length
    /**
     * Takes only the characters, so an appended AnnotatedString loses its links and inline
     * entries; Compose's builder keeps its annotations.
     */
    fun append(text: CharSequence) { sb.append(text) }
    fun append(c: Char) { sb.append(c) }
    fun toAnnotatedString() = AnnotatedString(sb.toString(), links.toList(), inline.toMap())
  }
}

/** Plain text style values. */
data class TextStyle(
  val color: Color = Color.Unspecified,
  val fontWeight: FontWeight? = null,
)
