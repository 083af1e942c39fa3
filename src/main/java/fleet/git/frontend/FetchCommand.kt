/*
 * Adapts git.fetch to a suspend function that takes an output collector. It fills in the
 * repository from the executor, the fetch options, a new AuthHelper, the control channel and the
 * last focused window.
 */
package fleet.git.frontend

import fleet.api.ProcessCommand
import fleet.frontend.auth.AuthHelper
import fleet.frontend.layout.lastFocusedWindow
import fleet.git.common.GitBinary
import fleet.git.common.GitOutput

import kotlinx.coroutines.channels.Channel

internal class FetchCommand(
  private val git: GitBinary,
  private val executor: RepositoryCommandsExecutor,
  private val options: GitFetchOptions,
  private val control: Channel<ProcessCommand>,
) : suspend (suspend (String) -> Unit) -> GitOutput {
  /**
   * AuthHelper() and lastFocusedWindow() are evaluated on each call, so every fetch uses the
   * window that is focused at that moment.
   */
  override suspend fun invoke(collector: suspend (String) -> Unit): GitOutput {
    return git.fetch(
      executor.repository,
      options,
      AuthHelper(),
      control,
      lastFocusedWindow(),
      collector,
    )
  }
}
