/*
 * Selection callback that queues a BranchFilterChange through changeAsync, so branch lookup and
 * filtering happen later inside a change scope.
 */
package fleet.git.frontend

import fleet.git.protocol.VcsBranch
import fleet.kernel.plugins.PluginScope

class BranchFilterSelected(
  private val pluginScope: PluginScope,
  private val list: GitCommitListEntity,
  private val repository: RepositoryEntity,
  private val filtersState: FiltersState
) : (VcsBranch?) -> Unit {
  override fun invoke(selectedBranch: VcsBranch?) {
    pluginScope.changeAsync(BranchFilterChange(list, repository, selectedBranch, filtersState))
  }
}
