/*
 * Fills the button row with an optional icon and the widget's title. Only the old main toolbar
 * style gets the icon and a 4 dp gap. In every style, the title turns disabled and the icon dimmed
 * when the widget has no popup items.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Colors
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.theme
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import noria.ui.components.IslandsLayoutLocals
import noria.ui.components.MainToolbar

internal class BranchPopupRowContent(
  private val widget: GitHeaderWidget,
  private val colors: Colors,
) : (RowScope) -> Unit {
  override fun invoke(scope: RowScope) {
    with(scope) {
      if (IslandsLayoutLocals.LocalMainToolbarStyle.current == MainToolbar.Old) {
        Icon(
          icon = widget.icon,
          tint = mapOf("icon" to theme[ThemeKeys.textDimmed]).takeIf { widget.popupItems.isEmpty() },
        )
        Spacer(Modifier.width(4.dp))
        Modifier.weight(1.0F, false)
      }
      UiText(
        text = widget.title,
        color = when {
            (widget.popupItems.isNotEmpty()) -> colors.foreground
            else -> theme[ThemeKeys.textDisabled]
        },
        style = TextStyleKeys.default,
        trim = Trim.Middle,
        modifier = Modifier.weight(1.0F, false),
      )
    }
  }
}
