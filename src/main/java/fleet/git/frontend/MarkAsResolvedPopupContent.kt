/*
 * Draws the body of the mark-as-resolved popup as one vertically centred row with a themed
 * background, 6dp rounded corners and a large shadow. Its children come from
 * MarkAsResolvedPopupRowContent, built from the same conflict, plugin scope and popup.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import fleet.compose.theme.popupModifier
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.ui.ShadowSize
import fleet.kernel.plugins.PluginScope
import noria.ui.components.mouseBlocker

internal class MarkAsResolvedPopupContent(
  private val conflictDiff: GitConflictDiffEntity,
  private val pluginScope: PluginScope,
  private val popup: GitConflictMarkResolvedPopup,
) : ((BoxScope) -> Unit) {

  override fun invoke(it: BoxScope) = with(it) {
    // Padding is chained after popupModifier, so the 16dp by 6dp spacing lies inside the popup's
    // background, and mouseBlocker covers the padded row.
    Row(
      modifier = popupModifier(
        backgroundColor = ThemeKeys.tabPanelBackground,
        shape = RoundedCornerShape(6.dp),
        shadow = with(ShadowSize) { Large },
      )
        .padding(horizontal = 16.dp, vertical = 6.dp)
        .mouseBlocker(),
      verticalAlignment = Alignment.CenterVertically,
      content = MarkAsResolvedPopupRowContent(conflictDiff, pluginScope, popup),
    )
  }

}
