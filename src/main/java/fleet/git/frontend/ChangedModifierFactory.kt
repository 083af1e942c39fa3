/*
 * Builds the modifier for a changed-file tree row by passing the tree item, the flag and the
 * plugin scope straight to makeChangedModifier.
 */
package fleet.git.frontend

import androidx.compose.ui.Modifier
import fleet.diff.frontend.ChangedItem
import fleet.kernel.plugins.PluginScope
import noria.ui.components.tree.TreeItem

internal object ChangedModifierFactory : (TreeItem<ChangedItem>, Boolean, PluginScope) -> Modifier {
  override fun invoke(treeItem: TreeItem<ChangedItem>, flag: Boolean, pluginScope: PluginScope): Modifier {
    return makeChangedModifier(treeItem, flag, pluginScope)
  }
}
