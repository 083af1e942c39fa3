/*
 * Renders a filter popup button's label: in the theme's dimmed text color when dimmed, otherwise
 * in the button's foreground color.
 */
package fleet.git.frontend

import fleet.compose.theme.components.Colors
import fleet.compose.theme.components.UiText
import fleet.compose.theme.theme
import fleet.compose.theme.keys.ThemeKeys

import noria.NoriaContext

internal class FilterPopupButtonText(
  private val text: String,
  private val dimmed: Boolean,
  private val colors: Colors,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.UiText(textKey = text, color = if (dimmed) context.theme[ThemeKeys.textDimmed] else colors.foreground)
  }
}
