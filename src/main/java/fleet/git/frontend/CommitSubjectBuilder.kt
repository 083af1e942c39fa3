/*
 * Appends a commit's subject in semibold, with trailing whitespace removed, to a themed annotated
 * string. An inline-content slot under iconButtonTagId follows, but only when the body has
 * non-blank text. The caller must register inline content under that same id for the slot to
 * appear.
 */
package fleet.git.frontend

import androidx.compose.foundation.text.appendInlineContent
import fleet.compose.theme.components.ThemedAnnotatedStringBuilder
import fleet.compose.theme.keys.TextStyleKeys
import fleet.git.protocol.VcsCommitMeta

internal class CommitSubjectBuilder(
  private val meta: VcsCommitMeta,
  private val iconButtonTagId: String,
) : (ThemedAnnotatedStringBuilder) -> Unit {
  override fun invoke(stringBuilder: ThemedAnnotatedStringBuilder) {
    with(stringBuilder) {
      text(meta.subject.trimEnd(), style = TextStyleKeys.DefaultSemiBold)

      if (meta.body.isNotBlank()) {
        // append a button to show the message body
        builder.appendInlineContent(iconButtonTagId)
      }
    }
  }
}
