/*
 * Builds a deferred pull for a sync command: the returned suspend function takes a line collector
 * and runs git pull on the executor's repository.
 */
package fleet.git.frontend

import fleet.api.ProcessCommand
import fleet.frontend.auth.AuthHelper
import fleet.git.common.GitBinary
import fleet.git.common.GitOutput
import kotlinx.coroutines.channels.Channel

/**
 * The remote is read from head only when head is a GitBranchEntity, otherwise null is passed.
 */
internal fun gitQueuePull(
  executor: RepositoryCommandsExecutor,
  git: GitBinary,
  command: GitCommand.Sync,
  control: Channel<ProcessCommand>,
  authHelper: AuthHelper,
): suspend (suspend (String) -> Unit) -> GitOutput = { collector ->
  git.pull(executor.repository, command.user, (executor.repository.head as? GitBranchEntity)?.remote, command.pullOptions, control, authHelper, collector = collector)
}
