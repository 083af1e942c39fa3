/*
 * Fills a tooltip column for a blame chunk with three rows in the primary tooltip color: the name
 * and email joined by a space, the short timestamp, and the summary.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.ColumnScope
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.theme

internal class BlameTooltipColumn(private val chunk: BlameChunk) : (ColumnScope) -> Unit {
  override fun invoke(column: ColumnScope) {
    with(column) {
      UiText("${chunk.name} ${chunk.email}", theme.get(ThemeKeys.tooltipTextPrimary))
      UiText(chunk.shortTimestamp, theme.get(ThemeKeys.tooltipTextPrimary))
      // Only the summary row uses the multiline paragraph style.
      UiText(chunk.summary, theme.get(ThemeKeys.tooltipTextPrimary), paragraphStyle = NoriaParagraphStyle.multiline)
    }
  }
}
