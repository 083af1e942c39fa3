/*
 * Draws the filter popup button's chevron in its icon slot, pointing up while the popup is shown
 * and down while it is hidden.
 */
package fleet.git.frontend

import fleet.compose.theme.components.Icon
import fleet.frontend.icons.IconKeys

import noria.NoriaContext

internal class FilterPopupButtonIcon(
  private val popupShown: Boolean,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    when (popupShown) {
      true -> {
        context.Icon(iconKey = IconKeys.chevronUp)
      }
      false -> {
        context.Icon(iconKey = IconKeys.chevronDown)
      }
    }
  }
}
