/*
 * Maps the result of git init to a notification: exit code 0 gives a plain success notice, and any
 * other code gives an error notice that includes the output.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

import fleet.frontend.notifications.NotificationEntity
import fleet.git.common.GitOutput

internal class InitRepositoryNotification(
  private val initOutput: GitOutput,
) : Function1<ChangeScope, NotificationEntity> {
  override fun invoke(change: ChangeScope): NotificationEntity {
    // Here initOutput cannot be null, so the exit code alone decides which notice is made.
    return if (initOutput.exitCode == 0) {
      change.createGitNotification("Initialized git repository")
    }
    else {
      change.createGitErrorNotification("Failed to initialize git repository", initOutput)
    }
  }
}
