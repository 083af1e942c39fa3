/*
 * Supplies the modifier for conflict tree rows; it ignores the tree item, flag and scope and
 * returns the plain Modifier, adding nothing.
 */
package fleet.git.frontend

import androidx.compose.ui.Modifier
import fleet.diff.frontend.ChangedItem
import fleet.kernel.plugins.PluginScope
import noria.ui.components.tree.TreeItem

internal object ConflictsModifierFactory : (TreeItem<ChangedItem>, Boolean, PluginScope) -> Modifier {
  override fun invoke(treeItem: TreeItem<ChangedItem>, flag: Boolean, pluginScope: PluginScope): Modifier {
    return Modifier
  }
}
