/*
 * Stages the paths of several stage commands in groups, calling stage once per group, in order,
 * inside withErrorNotification.
 */
package fleet.git.frontend

import fleet.api.BackendProgressId
import fleet.api.ProcessCommand
import fleet.git.common.GitBinary
import fleet.git.common.GitOutput

import kotlinx.coroutines.channels.Channel

internal class ExecuteGitCommandsChunks(private val batch: List<GitCommand.Stage>, private val git: GitBinary, private val executor: RepositoryCommandsExecutor) {
  suspend operator fun invoke(progressId: BackendProgressId, control: Channel<ProcessCommand>): GitOutput {
    return withErrorNotification {
      var result: GitOutput? = null
      val allPaths = batch.flatMap { it.paths }
      // For example, 250 paths give groups of 100, 100 and 50, so each call gets a bounded
      // argument list.
      val chunked = allPaths.chunked(100)
      chunked.forEach { part ->
        result = stage(git, executor.repository, part, control)
      }
      // Only the last group's output is returned; if there are no paths, result stays null and the
      // !! throws.
      result!!
    }
  }
}
