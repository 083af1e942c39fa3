/*
 * Renders a commit's metadata as two lines of text in a column. The first is the message with
 * every newline replaced by a space, in the main text color. The second is "author, timestamp" in
 * the secondary color, with a 2 dp spacer between the two lines.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.UiText
import fleet.git.protocol.VcsCommitMeta
import fleet.git.protocol.message
import fleet.git.protocol.timestamp
import noria.NoriaContext

private class CommitMetaText(
  private val meta: VcsCommitMeta,
  private val colors: ItemCellColors
) : (ColumnScope) -> Unit {
  override fun invoke(columnScope: ColumnScope) {
    // The cast throws ClassCastException if the column scope isn't also a NoriaContext.
    val nc = columnScope as NoriaContext
    with(columnScope) {
      UiText(nc, text = meta.message.replace('\n', ' '), color = colors.text)
      Spacer(nc, modifier = Modifier.height(2.dp))
      UiText(nc, text = "${meta.author.name}, ${meta.timestamp}", color = colors.secondaryText)
    }
  }
}
