/*
 * Applies each HEAD and in-progress operation pair from a flow to a repository entity, writing
 * both together inside one kernel `change` block.
 */
package fleet.git.frontend

import fleet.kernel.change
import kotlinx.coroutines.flow.FlowCollector

internal class RepositoryHeadCollector(
  private val repository: RepositoryEntity,
) : FlowCollector<Pair<GitHead, InProgressOperation?>> {

  override suspend fun emit(value: Pair<GitHead, InProgressOperation?>) {
    val (head, inProgressOperation) = value
    GitHeadWatcher.logger.info {
      "Update HEAD for ${repository.worktree} to $head"
    }
    // This value is read before the `change` block, so the checks below compare against the
    // previous operation. Clearing the operation to null is not logged, but it still counts as a
    // change.
    val currentInProgressOperation = repository.inProgressOperation
    if (inProgressOperation != null && currentInProgressOperation != inProgressOperation) {
      GitHeadWatcher.logger.info {
        "Update inprogress operation from $currentInProgressOperation to $inProgressOperation"
      }
    }

    change {
      repository.head = createHeadEntity(repository, head)
      repository.inProgressOperation = inProgressOperation
      // The commit settings are reset only when the operation changed, with false passed as the
      // first `copy` argument.
      if (currentInProgressOperation != inProgressOperation) {
        val settings = ChangesViewSettingsEntity.single()
        settings.commitSettings = settings.commitSettings!!.copy(false)
      }
    }
  }
}
