/*
 * Draws one list row with long text trimmed in the middle, highlighting the spans that the list's
 * current matcher picks out.
 */
package fleet.git.frontend

import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher

import noria.NoriaContext
import noria.ui.components.list.ListItemOpts
import noria.impl.Runtime

/**
 * Item text trimmed in the middle, with the parts matching the filter highlighted.
 */
internal class FilteringListTrimmed(private val colors: ItemCellColors,
private val opts: ListItemOpts,
private val itemText: String)
: (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    Runtime.enterScope(context, 531)
    val textColor = colors.text
    val matcher = opts.matcher
    Runtime.enterScope(context, 530)
    // This builds the same matcher-based string as the multiline row; only the trim mode differs,
    // and the scope pairs must nest the same way.
    val string = context.buildStringWithMatcher(itemText, matcher, color = textColor)
    Runtime.exitScope(context)
    context.UiText(string, trim = Trim.Middle)
    Runtime.exitScope(context)
  }
}
