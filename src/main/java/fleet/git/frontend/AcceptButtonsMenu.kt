package fleet.git.frontend

import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.Menu
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.UiText
import noria.NoriaContext

/**
 * The sticky bar above one column of the three-way view: the side's label and its accept actions.
 */
@Composable
internal fun NoriaContext.acceptButtonsMenu(modifier: Modifier, label: String, actions: List<MenuItem>) {
  // Centred vertically, so the label lines up with the menu beside it.
  Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
    UiText(label)
    Menu(actions)
  }
}
