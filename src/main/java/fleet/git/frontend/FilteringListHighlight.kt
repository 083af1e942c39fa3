/*
 * Draws one list row as multiline text in the row's text colour, highlighting the spans that the
 * list's current matcher picks out.
 */
package fleet.git.frontend

import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.text.NoriaParagraphStyle

import noria.NoriaContext
import noria.ui.components.list.ListItemOpts
import noria.impl.Runtime

/**
 * Multiline item text with the parts matching the filter highlighted.
 */
internal class FilteringListHighlight(private val colors: ItemCellColors,
private val opts: ListItemOpts,
private val itemText: String)
: (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    Runtime.enterScope(context, 529)
    val textColor = colors.text
    val matcher = opts.matcher
    // The styled string is rebuilt from the item text, matcher and colour; this inner scope pair
    // closes before the text is emitted, and the outer pair closes after it.
    Runtime.enterScope(context, 528)
    val string = context.buildStringWithMatcher(itemText, matcher, color = textColor)
    Runtime.exitScope(context)
    context.UiText(string, paragraphStyle = NoriaParagraphStyle.Multiline)
    Runtime.exitScope(context)
  }
}
