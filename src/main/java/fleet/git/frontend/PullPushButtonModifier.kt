/*
 * Renders the action button described by the options. Its trigger id and label come from opts, and
 * it uses the theme's default button style with overlaySize set to zero.
 */
package fleet.git.frontend

import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.buttonStyle
import fleet.frontend.ui.components.actionButton
import noria.NoriaContext

internal class PullPushButtonModifier(private val opts: SyncListOptions): (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    with(context) {
      val buttonStyle: ButtonStyle = buttonStyle()
      actionButton(id = opts.buttonTrigger.id,
                   title = opts.buttonLabel,
                   style = buttonStyle.copy(decorations = buttonStyle.decorations.copy(overlaySize = 0.dp)))
    }
  }
}
