// Stand-in for the host editor's UI toolkit inline text content: placeholders inside annotated text.
package androidx.compose.foundation.text

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder

class InlineTextContent(val placeholder: Placeholder, val children: (String) -> Unit = {})

/** Marks an inline content slot; it shows as nothing in the text. */
fun AnnotatedString.Builder.appendInlineContent(id: String, alternateText: String = "\uFFFD") {
  // Unlike Compose, the alternate text is not appended.
  inline[length] = id
}
