/*
 * Renders a conflict item's controls by calling ConflictControls on the Noria context with the
 * colors, the item and the detailed flag.
 */
package fleet.git.frontend

import fleet.compose.theme.components.ItemCellColors
import fleet.diff.frontend.ChangedItem
import noria.NoriaContext

internal object ConflictsSectionContent : (NoriaContext, ItemCellColors, ChangedItem, Boolean) -> Unit {
  override fun invoke(context: NoriaContext, colors: ItemCellColors, item: ChangedItem, detailed: Boolean) {
    context.ConflictControls(colors, item, detailed)
  }
}
