/*
 * Shows an "Unsynced commits" title followed by the outgoing and incoming counts in dimmed text.
 */
package fleet.git.frontend

import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.RowScope
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme

internal class UpstreamHeaderCountsRow(private val outgoingCount: Long,
                                       private val incomingCount: Long): (RowScope) -> Unit {
  override fun invoke(scope: RowScope) {
    with(scope) {
      // A weight with fill = false caps the title at the leftover width without stretching it, so
      // the counts stay beside it.
      UiText("Unsynced commits", textStyle = TextStyleKeys.defaultSemiBold,
             modifier = Modifier.weight(1f, fill = false))

      // The outgoing count comes first, then the incoming count, each after its own escaped glyph.
      UiText("\u2191${outgoingCount} \u2193${incomingCount}",
             color = theme[ThemeKeys.textDimmed])
    }
  }

}
