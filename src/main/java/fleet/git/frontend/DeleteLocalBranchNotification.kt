/*
 * Turns the outcome of a branch deletion into a notification: either a success notice carrying the
 * given link button, or an error notice built from the git output.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationLinkDefault
import fleet.git.common.GitOutput
import fleet.git.protocol.VcsBranch

internal class DeleteLocalBranchNotification(
  private val output: GitOutput?,
  private val branch: VcsBranch,
  private val button: NotificationLinkDefault,
) : Function1<ChangeScope, NotificationEntity> {
  override fun invoke(change: ChangeScope): NotificationEntity {
    // A null output counts as failure, since null?.exitCode is null and null == 0 is false. Only
    // exit code 0 succeeds, so exit 1 also takes the error branch.
    val succeeded = output?.exitCode == 0
    return if (succeeded) {
      change.createGitNotification(
        "Deleted branch '${branch.presentable()}'",
        null,
        null,
        button,
      )
    }
    else {
      // The possibly null output is passed on so that the error notice can draw on it.
      change.createGitErrorNotification("Failed to delete branch ${branch.presentable()}", output)
    }
  }
}
