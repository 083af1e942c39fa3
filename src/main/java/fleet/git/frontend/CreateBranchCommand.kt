/*
 * Builds the git branch invocation that creates a local branch, named after the given branch, at
 * that branch's commit, running in the repository worktree.
 */
package fleet.git.frontend

import fleet.git.common.GitBinary
import fleet.git.common.GitOutput
import fleet.git.protocol.VcsBranch

internal class CreateBranchCommand(
  private val branch: VcsBranch,
  private val repository: RepositoryEntity,
) : suspend (GitBinary) -> GitOutput {
  override suspend fun invoke(git: GitBinary): GitOutput {
    // Arguments are the name, then the start point, as in git branch feature abc123.
    return git.exec(
      "branch",
      listOf(branch.presentable(), branch.oid.oid),
      repository.worktree,
    )
  }
}
