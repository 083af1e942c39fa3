/*
 * Runs one checkout command through the executor's git job path, reporting progress under the
 * given progress id.
 */
package fleet.git.frontend

import fleet.api.BackendProgressId
import fleet.api.ProcessCommand
import fleet.git.common.GitBinary
import fleet.git.common.GitOutput

import kotlinx.coroutines.channels.Channel

internal class CheckoutExec(
  private val executor: RepositoryCommandsExecutor,
  private val progressId: BackendProgressId,
  private val git: GitBinary,
  private val cmd: GitCommand.Checkout,
  private val control: Channel<ProcessCommand>
) {
  suspend operator fun invoke(): GitOutput {
    // A bound invoke reference is passed, so execGit supplies the line collector that CheckoutRun
    // needs.
    return executor.execGit(progressId,
      CheckoutRun(git, executor, cmd, control)::invoke)
  }
}
