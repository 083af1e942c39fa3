/*
 * Starts a fetch under a backend progress id. Its invoke builds a FetchCommand around the given
 * control channel, hands it to the executor's execGit and returns what execGit returns.
 */
package fleet.git.frontend

import fleet.api.BackendProgressId
import fleet.api.ProcessCommand
import fleet.git.common.GitBinary
import fleet.git.common.GitOutput

import kotlinx.coroutines.channels.Channel

internal class FetchProcess(
  private val executor: RepositoryCommandsExecutor,
  private val git: GitBinary,
  private val options: GitFetchOptions,
) : suspend (BackendProgressId, Channel<ProcessCommand>) -> GitOutput {
  /**
   * A new FetchCommand is made on each call, so every run uses the channel passed with that call
   * rather than a stored one.
   */
  override suspend fun invoke(progressId: BackendProgressId, control: Channel<ProcessCommand>): GitOutput {
    return executor.execGit(progressId,
                            FetchCommand(git,
                                         executor,
                                         options,
                                         control))
  }
}
