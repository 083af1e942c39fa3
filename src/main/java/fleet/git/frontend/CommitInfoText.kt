/*
 * Builds a one-line commit summary in the secondary text color: the short hash, an inline gap,
 * then the author and time.
 */
package fleet.git.frontend

import androidx.compose.foundation.text.appendInlineContent
import fleet.compose.theme.components.ThemedAnnotatedStringBuilder
import fleet.compose.theme.keys.ThemeKeys
import fleet.git.protocol.VcsCommitMeta
import fleet.git.protocol.getTimestamp
import noria.model.Theme

class CommitInfoText(
  private val commit: GitCommitEntity,
  private val theme: Theme,
  private val gapId: String,
  private val meta: VcsCommitMeta
) : (ThemedAnnotatedStringBuilder) -> Unit {
  override fun invoke(textBuilder: ThemedAnnotatedStringBuilder) {
    with(textBuilder) {
      text(
        commit.short,
        color = theme[ThemeKeys.textSecondary]
      )
      // Inserts a placeholder keyed by gapId that is filled with inline content registered under
      // that id.
      builder.appendInlineContent(gapId)
      // For an author named "dev", this shows "dev, " followed by the text from getTimestamp().
      text(
        meta.author.name + ", " + meta.getTimestamp(),
        color = theme[ThemeKeys.textSecondary]
      )
    }
  }
}
