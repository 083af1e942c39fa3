/*
 * Builds a deferred push for a sync command, run through execGit under the given progress id with
 * git's output sent to the collector.
 */
package fleet.git.frontend

import fleet.api.BackendProgressId
import fleet.api.ProcessCommand
import fleet.frontend.auth.AuthHelper
import fleet.git.common.GitBinary
import fleet.git.common.GitOutput
import kotlinx.coroutines.channels.Channel

/**
 * pushOptions must be set by the time the lambda runs, or the !! throws.
 */
internal fun gitQueueSyncPush(
  executor: RepositoryCommandsExecutor,
  progressId: BackendProgressId,
  git: GitBinary,
  command: GitCommand.Sync,
  control: Channel<ProcessCommand>,
  authHelper: AuthHelper,
): suspend () -> GitOutput = { executor.execGit(progressId) { collector -> git.push(executor.repository, command.pushOptions!!, control, authHelper, collector = collector) } }
