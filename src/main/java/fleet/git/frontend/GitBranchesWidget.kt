/*
 * Header widget whose title, tooltip and icon are copied once from header at construction, with
 * popup items given directly.
 */
package fleet.git.frontend

import fleet.compose.theme.components.MenuItem
import noria.model.ThemeKey

internal data class GitBranchesWidget(
  val header: HeaderData,
  override val popupItems: List<MenuItem>,
) : GitHeaderWidget {
  override val title: String = header.title

  override val tooltip: String = header.tooltip

  override val icon: ThemeKey<String> = header.icon
}
