/*
 * Builds the git branch invocation that force-deletes a local branch by name, running in the
 * repository worktree.
 */
package fleet.git.frontend

import fleet.git.common.GitBinary
import fleet.git.common.GitOutput
import fleet.git.protocol.VcsBranch

internal class DeleteBranchCommand(
  private val branch: VcsBranch,
  private val repository: RepositoryEntity,
) : suspend (GitBinary) -> GitOutput {
  override suspend fun invoke(git: GitBinary): GitOutput {
    // --force lets the deletion go through even when the branch is not merged, which plain
    // --delete refuses.
    return git.exec(
      "branch",
      listOf(branch.presentable(), "--delete", "--force"),
      repository.worktree,
    )
  }
}
