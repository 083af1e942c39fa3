/*
 * Logs the start of watching, then collects the host's branch flow for the worktree; api must be a
 * GitHostApi, or the cast throws.
 */
package fleet.git.frontend

import fleet.git.common.GitHostService
import fleet.git.protocol.GitHostApi

internal suspend fun watchRepositoryBranches(
  api: GitHostService,
  repository: RepositoryEntity,
  holder: GitBranchesState,
) {
  GitWatcher.logger.info { "Start watching branches for ${repository.worktree}" }

  (api as GitHostApi).branches(repository.worktree.path)
    .collect(BranchesCollector(repository, holder))
}
