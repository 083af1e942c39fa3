/*
 * Sets up a new status updater for a repository, marked as updating, with a fresh rendezvous
 * channel for messages.
 */
package fleet.git.frontend

import kotlinx.coroutines.channels.Channel

internal class NewStatusUpdaterInit(private val repository: RepositoryEntity) : (GitStatusUpdater) -> Unit {
  override fun invoke(statusUpdater: GitStatusUpdater) {
    statusUpdater.repository = repository
    statusUpdater.updatingStatus = true
    statusUpdater.messages = Channel()
  }
}
