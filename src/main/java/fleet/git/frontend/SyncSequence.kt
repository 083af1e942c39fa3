/*
 * Runs a full sync: it records the merge base, runs the pull, may push, then queues an update
 * notification. Each step runs only when the one before it exited with code 0, and pull and push
 * share one auth helper.
 */
package fleet.git.frontend

import fleet.api.BackendProgressId
import fleet.api.ProcessCommand
import fleet.frontend.auth.AuthHelper
import fleet.git.common.GitBinary
import fleet.git.common.GitOutput
import fleet.kernel.change

import kotlinx.coroutines.channels.Channel
import kotlin.jvm.internal.Ref

class SyncSequence(
  private val git: GitBinary,
  private val executor: RepositoryCommandsExecutor,
  private val cmd: GitCommand.Sync
) {
  suspend operator fun invoke(progressId: BackendProgressId, control: Channel<ProcessCommand>): GitOutput {
    val authHelper = AuthHelper()
    // This is taken before the pull so the notification can compare it with the merge base after
    // it.
    val hashBefore = mergeBase(git, executor.repository, control)
    var hashAfter: String? = null
    var result =
      withErrorNotification(SyncExec(executor, progressId, git, cmd, control, authHelper)::invoke)
    if (result.exitCode == 0) {
      hashAfter = mergeBase(git, executor.repository, control)
      // The push runs only when push options are set, otherwise result stays the pull's output.
      if (cmd.pushOptions != null) {
        updateProgress(executor, progressId, pushingProgress)
        result = withErrorNotification(gitQueueSyncPush(executor, progressId, git, cmd, control, authHelper))
      }
    }
    // The merge-base hashes around the sync are recorded only when the last step succeeded
    if (result.exitCode == 0) {
      val after = Ref.ObjectRef<String?>().also { it.element = hashAfter }
      val output = Ref.ObjectRef<GitOutput>().also { it.element = result }
      change(gitQueueUpdatedNotification(hashBefore, after, executor, output))
    }
    return result
  }
}
