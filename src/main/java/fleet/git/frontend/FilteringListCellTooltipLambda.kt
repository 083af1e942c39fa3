/*
 * Wraps a list cell's content in a tooltip. The first argument to withTooltip is a
 * FilteringListHighlight and the invoke argument is a FilteringListTrimmed, both built from the
 * same cell colors, item options and item text. Each is passed to closure with an array of exactly
 * those values.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.withTooltip
import noria.NoriaContext
import noria.impl.Runtime.closure
import noria.impl.Runtime.enterScope
import noria.impl.Runtime.exitScope
import noria.ui.components.list.ListItemOpts

internal class FilteringListCellTooltipLambda(
  private val opts: ListItemOpts,
  private val itemText: String,
) : Function2<RowScope, ItemCellColors, Unit> {
  override fun invoke(rowScope: RowScope, cellColors: ItemCellColors) {
    // The row scope is cast to NoriaContext each time it is used, so a RowScope that is not also a
    // NoriaContext fails here with a ClassCastException.
    enterScope(rowScope as NoriaContext, 532)
    (rowScope as NoriaContext).withTooltip(
      closure(arrayOf<Any?>(cellColors, opts, itemText), FilteringListHighlight(cellColors, opts, itemText)),
      invoke = closure(arrayOf<Any?>(cellColors, opts, itemText), FilteringListTrimmed(cellColors, opts, itemText))
    )
    // Closes the scope opened above, so the withTooltip call runs inside that scope.
    exitScope(rowScope as NoriaContext)
  }
}
