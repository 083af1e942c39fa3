/*
 * A window header bar that renders the branch selector for its plugin scope and does not read the
 * shown-state cell.
 */
package fleet.git.frontend

import androidx.compose.runtime.Composable
import fleet.frontend.ui.layout.window.WindowHeaderBar
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.StateCell

internal class BranchSelectorHeader(private val pluginScope: PluginScope) : WindowHeaderBar {
  @Composable
  override fun NoriaContext.render(shownState: StateCell<Boolean>) {
    branchSelector(pluginScope)
  }
}
