package fleet.git.frontend

import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.popupItemCellColors

import noria.NoriaContext
import noria.impl.Runtime
import noria.ui.components.list.ListItemOpts

/**
 * Uses the standard popup cell colors for each item, so list rows look like other popup rows.
 */
internal object FilteringListItemColors: (NoriaContext, ListItemOpts) -> ItemCellColors {
  override fun invoke(defaultListCell: NoriaContext, it: ListItemOpts): ItemCellColors {
    Runtime.enterScope(defaultListCell, 527)
    val colors = defaultListCell.popupItemCellColors(it)
    Runtime.exitScope(defaultListCell)
    return colors
  }

}
