/*
 * Wraps CreateBranchCommand in withGitOrNotification, so that creating a branch can run as a
 * suspend function of a coroutine scope.
 */
package fleet.git.frontend

import fleet.git.common.GitOutput
import fleet.git.protocol.VcsBranch

import kotlinx.coroutines.CoroutineScope

internal class CreateBranchAction(
  private val repository: RepositoryEntity,
  private val branch: VcsBranch,
) : suspend (CoroutineScope) -> GitOutput? {
  override suspend fun invoke(scope: CoroutineScope): GitOutput? {
    // The label names both the branch and its commit id. The nullable result is whatever
    // withGitOrNotification returns.
    return withGitOrNotification(
      repository,
      "create branch ${branch.presentable()} at ${branch.oid}",
      CreateBranchCommand(
        branch,
        repository,
      ),
    )
  }
}
