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

/** What the header button shows: the widget's title, with an optional dimmed addition. */
internal data class GitHeaderLabel(val text: String, val additionalText: String? = null)

internal val GitHeaderWidget.label: GitHeaderLabel
  get() = GitHeaderLabel(title)
