/*
 * Runs a sync command as a tracked git job: gitQueuePull builds the job from the command, control
 * channel and auth helper, and execGit runs it under the progress id.
 */
package fleet.git.frontend

import fleet.api.BackendProgressId
import fleet.api.ProcessCommand
import fleet.frontend.auth.AuthHelper
import fleet.git.common.GitBinary
import fleet.git.common.GitOutput

import kotlinx.coroutines.channels.Channel

internal class SyncExec(
  private val executor: RepositoryCommandsExecutor,
  private val progressId: BackendProgressId,
  private val git: GitBinary,
  private val cmd: GitCommand.Sync,
  private val control: Channel<ProcessCommand>,
  private val authHelper: AuthHelper
) {
  suspend operator fun invoke(): GitOutput {
    return executor.execGit(
      progressId,
      gitQueuePull(executor, git, cmd, control, authHelper)
    )
  }
}
