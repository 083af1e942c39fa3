/*
 * Describes the git header widget shown while git detection is in progress: a fixed title, tooltip
 * and VCS icon, and no popup menu items.
 */
package fleet.git.frontend

import fleet.compose.theme.components.MenuItem
import fleet.frontend.icons.IconKeys
import noria.model.ThemeKey

internal data object DetectingGitWidget : GitHeaderWidget {
  override val title: String = "Detecting git…"
  override val tooltip: String = "Looking for git projects"
  override val icon: ThemeKey<String> = IconKeys.Vcs.vcs
  override val popupItems: List<MenuItem> = emptyList()
}
