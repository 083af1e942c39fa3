package fleet.git.frontend

import fleet.api.FileAddress
import fleet.git.common.GitBinary
import fleet.kernel.change
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * Runs body with the git of the repository's work tree; failures propagate.
 */
suspend fun <T> withGit(repository: RepositoryEntity, body: suspend GitBinary.() -> T): T =
  fleet.git.common.withGit(repository.worktree) { body(this) }

/**
 * Runs body with the git of the repository; a failure is logged and gives null.
 */
suspend fun <T> withGit(repository: RepositoryEntity, description: String, body: suspend (GitBinary) -> T): T? =
  gitOrNull(repository.worktree, description, notify = false, body)

/**
 * Like withGit, but a failure also shows an error notification.
 */
suspend fun <T> withGitOrNotification(repository: RepositoryEntity, description: String, body: suspend (GitBinary) -> T): T? =
  gitOrNull(repository.worktree, description, notify = true, body)

/**
 * Same as the repository overload, for a work tree given directly.
 */
suspend fun <T> withGitOrNotification(worktree: FileAddress, description: String, body: suspend (GitBinary) -> T): T? =
  gitOrNull(worktree, description, notify = true, body)

private suspend fun <T> gitOrNull(worktree: FileAddress, description: String, notify: Boolean, body: suspend (GitBinary) -> T): T? =
  try {
    fleet.git.common.withGit(worktree) { body(this) }
  }
  catch (e: CancellationException) {
    // Cancellation is rethrown, so a cancelled caller is not logged or notified, and is not turned
    // into null.
    throw e
  }
  catch (e: Throwable) {
    GitWatcher.logger.warn { "Failed to $description in $worktree: $e" }
    // The warning is always logged; the notification only when notify is set, in its own change.
    if (notify) change { createGitErrorNotification("Failed to $description", null) }
    null
  }

/**
 * Runs body with the git of the repository and retries it after a failure, waiting longer each
 * time; the last failure propagates.
 */
suspend fun <T> withGitRetrying(repository: RepositoryEntity, body: suspend GitBinary.(GitBinary) -> T): T {
  // Up to five attempts, with waits of 500, 1000, 2000 and 4000 ms between them, 7.5 s in all. The
  // fifth attempt's failure propagates.
  var wait = 500L
  repeat(4) {
    try {
      // The first success returns from withGitRetrying; body gets the same GitBinary as receiver
      // and as argument.
      return withGit(repository) { body(this, this) }
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (e: Throwable) {
      GitWatcher.logger.warn { "Git failed in ${repository.worktree}, retrying in $wait ms: $e" }
    }
    delay(wait)
    wait *= 2
  }
  return withGit(repository) { body(this, this) }
}
