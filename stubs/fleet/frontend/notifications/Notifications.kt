// Stand-in for the host editor's notifications: entities with a title, text, buttons and links, shown by the launcher.
package fleet.frontend.notifications

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.frontend.HostRegistry
import fleet.kernel.plugins.ContributionScope
import noria.ui.events.HandlerScope

/** A kind of notification a plug-in shows (listed by the launcher). */
data class NotificationCategory(val id: String, val name: String = id)

fun ContributionScope.notificationCategory(category: NotificationCategory) {
  HostRegistry.notificationCategories += category
}

enum class NotificationType { Info, Warning, Error }

/** A button of a notification; the handler gets the notification it was clicked on. */
open class NotificationButton(val text: String, val handler: (HandlerScope, NotificationEntity) -> Unit)

/** A link of a notification. */
class NotificationLinkDefault(val text: String, val onClick: () -> Unit)

/**
 * Create with `new(NotificationEntity::class) { title = ...; ... }` (unset: no text, Info, no buttons or
 * links); deleting it dismisses it.
 */
interface NotificationEntity : LegacyEntity {
  var title: String
  var text: String?
  var type: NotificationType?
  var category: NotificationCategory?
  var buttons: List<NotificationButton>?
  var links: List<NotificationLinkDefault>?
}
