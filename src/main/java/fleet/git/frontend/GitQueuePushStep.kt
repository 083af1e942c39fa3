/*
 * Builds a push step that takes a progress id and control channel, runs git push under that
 * progress and reports success or failure as a notification.
 */
package fleet.git.frontend

import fleet.api.BackendProgressId
import fleet.api.ProcessCommand
import fleet.frontend.auth.AuthHelper
import fleet.git.common.GitBinary
import fleet.git.common.GitOutput
import kotlinx.coroutines.channels.Channel

internal fun gitQueuePushStep(
  executor: RepositoryCommandsExecutor,
  git: GitBinary,
  cmd: GitCommand.Push,
): suspend (BackendProgressId, Channel<ProcessCommand>) -> GitOutput = { id, control ->
  withNotification(
    "Pushed successfully",
    "Failed to push",
  ) {
    executor.execGit(id) {
      // A new AuthHelper is created on each run.
      git.push(executor.repository, cmd.options, control, AuthHelper(), collector = it)
    }
  }
}
