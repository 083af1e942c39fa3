/*
 * Builds git notification entities inside a change scope and wraps git steps so their outcome is
 * reported. Every public builder ends in newGitNotification, which sets the git category, the Info
 * or Error type and the trimmed combined output as text. The JvmName variants take the scope as an
 * ordinary argument and delegate to the extension forms. withNotification and
 * withErrorNotification run the step first, then open their own change to add the notification,
 * and return the step's output unchanged.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.name
import fleet.common.topology.Host
import fleet.frontend.notifications.NotificationButton
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationLinkDefault
import fleet.frontend.notifications.NotificationType
import fleet.git.common.GitOutput
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope

/**
 * A git notification; the description is git's output, when there is one.
 */
fun ChangeScope.createGitNotification(
  title: String,
  output: GitOutput? = null,
  action: NotificationButton? = null,
  link: NotificationLinkDefault? = null,
): NotificationEntity = newGitNotification(title, output, isError = false, action, link)

/**
 * The error form never carries a button or link; its text comes from git's output, as in the info
 * form.
 */
fun ChangeScope.createGitErrorNotification(title: String, output: GitOutput? = null): NotificationEntity =
  newGitNotification(title, output, isError = true, null, null)

/** The same notifications, for callers that pass the change scope as the first argument. */
@JvmName("createGitNotificationIn")
fun createGitNotification(
  scope: ChangeScope,
  title: String,
  output: GitOutput? = null,
  action: NotificationButton? = null,
  link: NotificationLinkDefault? = null,
): NotificationEntity = scope.createGitNotification(title, output, action, link)

/**
 * The JVM names keep these overloads from clashing with the extension forms, which compile to the
 * same parameter list.
 */
@JvmName("createGitErrorNotificationIn")
fun createGitErrorNotification(scope: ChangeScope, title: String, output: GitOutput? = null): NotificationEntity =
  scope.createGitErrorNotification(title, output)

private fun ChangeScope.newGitNotification(
  title: String,
  output: GitOutput?,
  isError: Boolean,
  action: NotificationButton?,
  link: NotificationLinkDefault?,
): NotificationEntity = new(NotificationEntity::class) {
  this.title = title
  // Empty or whitespace-only output gives a null text, so the notification shows only its title;
  // for example, output "\n" trims to "" and is dropped.
  text = output?.combinedOutput()?.trim()?.takeIf { it.isNotEmpty() }
  type = if (isError) NotificationType.Error else NotificationType.Info
  category = gitCategory
  // A null action or link gives an empty list rather than a list that holds null.
  buttons = listOfNotNull(action)
  links = listOfNotNull(link)
}

/**
 * Runs a git step and notifies its outcome: success on exit code 0, failure otherwise.
 */
suspend fun withNotification(success: String, failure: String, block: suspend () -> GitOutput): GitOutput {
  // The step runs before and outside the change block, which only records the notification once
  // the output is known.
  val output = block()
  change {
    // Only exit code 0 counts as success; any other code, negative ones included, gets the failure
    // title.
    if (output.exitCode == 0) createGitNotification(success, output)
    else createGitErrorNotification(failure, output)
  }
  return output
}

/**
 * Runs a git step and notifies only a failure.
 */
suspend fun withErrorNotification(block: suspend () -> GitOutput): GitOutput {
  val output = block()
  // A successful step produces no notification.
  if (output.exitCode != 0) {
    change { createGitErrorNotification("Git command failed", output) }
  }
  return output
}

internal suspend fun notifyStatusMayBeSlow(pluginScope: PluginScope, host: Host, repository: RepositoryEntity) {
  // The log line names the full worktree address, while the notification shows only its name.
  GitWatcher.logger.warn { "Git status is slow for ${repository.worktree}" }
  change {
    createGitNotification("Git status is slow in ${repository.worktree.name}: updates of changed files may lag behind")
  }
}
