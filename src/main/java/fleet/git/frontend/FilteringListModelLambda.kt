/*
 * Produces the renderer for one row of a filtering list. The item is first turned into text with
 * textFn. A default list cell is then drawn with FilteringListItemColors, the standard cell height
 * and FilteringListCellTooltipLambda as its content, so the text reaches the tooltip and trimmed
 * views.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import noria.NoriaContext
import noria.impl.Runtime.closure
import noria.impl.Runtime.enterScope
import noria.impl.Runtime.exitScope
import noria.ui.components.list.ListItemOpts
import noria.ui.components.list.defaultListCell
import noria.ui.components.list.defaultListCellHeight

internal class FilteringListModelLambda(
  private val textFn: Function1<Any?, Any?>,
) : Function3<NoriaContext, Any?, ListItemOpts, Unit> {
  override fun invoke(context: NoriaContext, item: Any?, defaultItemOpts: ListItemOpts) {
    // This runs before the scope opens, so if textFn returns null or a non-String the cast fails
    // with no scope left open.
    val textString = textFn(item) as String
    enterScope(context, 533)
    defaultListCell(
      context,
      defaultItemOpts,
      closure(arrayOf<Any?>(), FilteringListItemColors),
      Modifier.height(defaultListCellHeight),
      closure(arrayOf<Any?>(defaultItemOpts, textString), FilteringListCellTooltipLambda(defaultItemOpts, textString))
    )
    exitScope(context)
  }
}
