package fleet.git.frontend

import fleet.compose.theme.components.MenuItem
import noria.model.ThemeKey

/**
 * Each implementation supplies what a header entry shows: text, hover tooltip, icon and popup menu
 * items.
 */
sealed interface GitHeaderWidget {
  val title: String
  val tooltip: String
  val icon: ThemeKey<String>
  val popupItems: List<MenuItem>
}
