/*
 * Builds the notification shown after an update, reading the new hash and git output through refs
 * so values assigned after building are seen when it runs.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import fleet.frontend.notifications.NotificationEntity
import fleet.git.common.GitOutput
import kotlin.jvm.internal.Ref

/**
 * Only the first post-update action, if any, becomes the primary action.
 */
internal fun gitQueueUpdatedNotification(
  hashBefore: String?,
  hashAfter: Ref.ObjectRef<String?>,
  executor: RepositoryCommandsExecutor,
  result: Ref.ObjectRef<GitOutput>,
): ChangeScope.() -> NotificationEntity =
  {
    val customActions = getGitPostUpdateActions(hashBefore, hashAfter.element, executor.repository)
    val primaryAction = customActions?.firstOrNull()
    createGitNotification("Updated successfully", result.element, primaryAction)
  }
