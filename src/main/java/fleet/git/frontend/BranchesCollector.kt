/*
 * Sorts each emitted branch list with BranchOrder, builds a map from refname to position, logs the
 * old and new counts, and applies both through BranchesStateChange.
 */
package fleet.git.frontend

import fleet.git.protocol.VcsBranch
import fleet.kernel.change
import kotlinx.coroutines.flow.FlowCollector

internal class BranchesCollector(
  private val repository: RepositoryEntity,
  private val holder: GitBranchesState,
) : FlowCollector<List<VcsBranch>> {
  override suspend fun emit(value: List<VcsBranch>) {
    val sorted = value.sortedWith { left, right -> BranchOrder(left, right) }
    // Indexes point into the sorted list; if a refname repeats, toMap keeps the last index.
    val nameToIndex = sorted.mapIndexed { index, e -> e.refname to index }.toMap()
    GitWatcher.logger.info { "Update branches for ${repository.worktree}: current branch count = ${holder.branches.size},new branch count = ${sorted.size}" }
    change(BranchesStateChange(holder, sorted, nameToIndex, repository))
  }
}
