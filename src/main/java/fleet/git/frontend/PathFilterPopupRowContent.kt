/*
 * Draws the "Recent" header row of the path filter popup: small dimmed text followed by a
 * horizontal separator.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier

import fleet.compose.theme.theme
import fleet.compose.theme.components.horizontalSeparator
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys

internal object PathFilterPopupRowContent : (RowScope) -> Unit {
    override fun invoke(row: RowScope) {
        with(row) {
            UiText("Recent", textColor = theme[ThemeKeys.textDimmed], textStyle = TextStyleKeys.small)
            // A weight of 1f lets the separator fill the row width left over after the label.
            horizontalSeparator(Modifier.weight(1f))
        }
    }
}
