/*
 * Adapts a control-rendering lambda into a Noria content callback, binding the colors, the item
 * and the row's tree options at construction.
 */
package fleet.git.frontend

import fleet.compose.theme.components.ItemCellColors
import fleet.diff.frontend.ChangedItem
import noria.NoriaContext
import noria.ui.components.tree.TreeItemOpts

internal class StageableItemControlContent(
  private val controlContent: NoriaContext.(ItemCellColors, ChangedItem, Boolean) -> Unit,
  private val colors: ItemCellColors,
  private val item: ChangedItem,
  private val treeOpts: TreeItemOpts,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // A row that is hovered or holds the cursor gets the detailed rendering; any other row gets
    // the plain one.
    context.controlContent(colors, item, treeOpts.isHovered || treeOpts.isCursor)
  }
}
