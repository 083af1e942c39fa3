/*
 * Wraps a checkout in success and failure notifications that name the branch, building a new
 * CheckoutExec for each call.
 */
package fleet.git.frontend

import fleet.api.BackendProgressId
import fleet.api.ProcessCommand
import fleet.git.common.GitBinary
import fleet.git.common.GitOutput

import kotlinx.coroutines.channels.Channel

internal class CheckoutSequence(
  private val cmd: GitCommand.Checkout,
  private val executor: RepositoryCommandsExecutor,
  private val git: GitBinary,
) {
  /**
   * The progress id and control channel are given on each call, so one instance can run with
   * different ones.
   */
  suspend operator fun invoke(progressId: BackendProgressId, control: Channel<ProcessCommand>): GitOutput {
    return withNotification(
      "Checked out ${cmd.branch} successfully",
      "Failed to check out ${cmd.branch}",
    ) {
      CheckoutExec(executor, progressId, git, cmd, control)()
    }
  }
}
