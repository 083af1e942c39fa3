/*
 * Stages one file by passing its path and the command's text to stage, inside
 * withErrorNotification, and returns the git output.
 */
package fleet.git.frontend

import fleet.api.BackendProgressId
import fleet.api.ProcessCommand
import fleet.git.common.GitBinary
import fleet.git.common.GitOutput

import kotlinx.coroutines.channels.Channel

internal class ExecuteStageFileCommand(private val git: GitBinary, private val executor: RepositoryCommandsExecutor, private val cmd: GitCommand.StageFile) {
  suspend operator fun invoke(progressId: BackendProgressId, control: Channel<ProcessCommand>): GitOutput {
    return withErrorNotification {
      // The text is read once through charSequence() and turned into a String before it is handed
      // to stage.
      stage(git, executor.repository, cmd.path, cmd.text.charSequence().toString(), control)
    }
  }
}
