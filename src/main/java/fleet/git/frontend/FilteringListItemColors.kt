/*
 * Maps a list item's options to popup item cell colours, so filtered rows use popup styling; the
 * scope pair around the lookup must stay balanced.
 */
package fleet.git.frontend

import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.popupItemCellColors

import noria.NoriaContext
import noria.impl.Runtime
import noria.ui.components.list.ListItemOpts

internal object FilteringListItemColors: (NoriaContext, ListItemOpts) -> ItemCellColors {
  override fun invoke(context: NoriaContext, it: ListItemOpts): ItemCellColors {
    Runtime.enterScope(context, 527)
    val colors = context.popupItemCellColors(it)
    Runtime.exitScope(context)
    return colors
  }

}
