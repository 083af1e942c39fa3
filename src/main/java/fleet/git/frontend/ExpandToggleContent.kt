/*
 * Draws inline content as a tiny ghost button with the given icon. A click stores the opposite of
 * the expanded value captured at construction into expandedState.
 */
package fleet.git.frontend

import fleet.compose.theme.components.GhostButton
import fleet.compose.theme.components.tinyGhostButtonStyle
import noria.NoriaContext
import noria.StateCell
import noria.model.ThemeKey
import noria.set

internal class ExpandToggleContent(
  private val icon: ThemeKey<String>,
  private val expandedState: StateCell<Boolean>,
  private val expanded: Boolean,
) : (NoriaContext, String) -> Unit {
  override fun invoke(scope: NoriaContext, tagId: String) {
    with(scope) {
      GhostButton(
        key = icon,
        style = tinyGhostButtonStyle(),
        onClick = {
          expandedState.set(!expanded)
        }
      )
    }
  }
}
