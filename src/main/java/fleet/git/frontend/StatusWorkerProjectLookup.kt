package fleet.git.frontend

import fleet.git.common.GitHostServiceWithProject
import fleet.git.common.findGitHostService

// Pairs the updater with the status worker service of its worktree, or null when there is none.
internal object StatusWorkerProjectLookup : (GitStatusUpdater) -> Pair<GitStatusUpdater, GitHostServiceWithProject>? {
  /**
   * Returns null when no "git_status_worker_cli" service is found for the updater's worktree, so
   * callers can skip updaters without a worker.
   */
  override fun invoke(actor: GitStatusUpdater): Pair<GitStatusUpdater, GitHostServiceWithProject>? = findGitHostService(
    actor.repository.worktree,
    "git_status_worker_cli"
  )?.let { actor to it }
}
