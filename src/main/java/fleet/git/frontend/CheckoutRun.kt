/*
 * Turns a checkout command into a function that takes a line collector, passing the repository,
 * branch, upstream and control channel on to checkout.
 */
package fleet.git.frontend

import fleet.api.ProcessCommand
import fleet.git.common.GitBinary
import fleet.git.common.GitOutput

import kotlinx.coroutines.channels.Channel

internal class CheckoutRun(
  private val git: GitBinary,
  private val executor: RepositoryCommandsExecutor,
  private val cmd: GitCommand.Checkout,
  private val control: Channel<ProcessCommand>,
) {
  /**
   * The repository is read from the executor on each call, so a reassigned repository is used.
   */
  suspend operator fun invoke(collector: suspend (String) -> Unit): GitOutput {
    return checkout(
      git,
      executor.repository,
      cmd.branch,
      cmd.upstream,
      control,
      collector
    )
  }
}
