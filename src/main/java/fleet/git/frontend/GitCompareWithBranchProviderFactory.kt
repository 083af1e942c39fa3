/*
 * Builds the goto-panel provider for choosing a branch to compare files with: it takes the
 * repository and the files from the action context and passes them, with the plugin scope, to
 * GitChooseBranchToCompareGotoProvider.
 */
package fleet.git.frontend

import androidx.compose.runtime.Composable
import fleet.frontend.ui.gotoPanel.GotoProvider
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.GotoProviderWithListResult
import fleet.git.protocol.VcsBranch
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.model.ActionContext

class GitCompareWithBranchProviderFactory(private val pluginScope: PluginScope) : GotoProviderFactory<GotoProviderWithListResult<VcsBranch>> {
  override val name: String = "Choose branch to compare with"
  override val plaqueText: String = "GIT: COMPARE WITH BRANCH"

  @Composable
  override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<GotoProviderWithListResult<VcsBranch>> {
    // Both lookups use !!, so opening this panel where either key is unset throws a
    // NullPointerException.
    val repositoryEntity = actionContext[GitDataKeys.repositoryEntityKey]!!
    val filesToCompare = actionContext[GitDataKeys.filesToCompare]!!
    return GitChooseBranchToCompareGotoProvider(pluginScope, repositoryEntity, filesToCompare)
  }
}
