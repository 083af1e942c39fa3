// Stand-in for the host editor's window layout: windows, open views (tabs), dialogs and alert dialogs.
package fleet.frontend.layout

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.exists
import fleet.frontend.HostRegistry
import kotlinx.coroutines.CompletableDeferred
import noria.ui.core.AlertDialogAction
import noria.ui.core.AlertDialogResult
import noria.ui.core.DoNotAsk

/** A window of the editor. The launcher has one. */
interface WindowEntity : LegacyEntity {
  var title: String?
}

enum class ToolPosition { LeftPanel, RightPanel, BottomPanel, BottomPanelLeft, BottomPanelRight, Editor }

/** The group of tabs a view sits in, by where that group is placed. */
data class TabGroup(val position: ToolPosition)

fun TabGroup.toToolPosition(): ToolPosition = position

/** An open view (a tab) of some view type. */
interface LayoutEntity : LegacyEntity {
  var viewTypeId: String
  /** The entity the view was opened for (`View(entity) { }`), if any. */
  var userEntity: Entity?
  var window: WindowEntity?
  var position: ToolPosition?
  var title: String
}

val LayoutEntity.tabGroup: TabGroup? get() = position?.let { TabGroup(it) }

/** A dialog shown over a window; rendered by the entity renderer registered for its type. */
interface DialogEntity : LegacyEntity {
  var window: WindowEntity?
}

/** Dialogs shown in this window (and those not tied to a window). */
val WindowEntity.dialogs: List<DialogEntity>
  get() = byEntityType(DialogEntity::class).filter { it.window == null || it.window == this }

fun ChangeScope.closeDialog(dialog: DialogEntity) {
  if (dialog.exists()) delete(dialog)
}

/** The window the user worked in last (the first window; one is made if there is none). */
fun lastFocusedWindow(): WindowEntity = HostRegistry.window()

/** The open view of [viewTypeId] focused last, if any. */
fun lastFocusedView(viewTypeId: String): LayoutEntity? =
  HostRegistry.focusOrder.lastOrNull { it.exists() && it.viewTypeId == viewTypeId }

/** How a view is shown; each call site names the options it cares about. */
data class ShowOpts(
  val focus: Boolean = true,
  val open: Boolean = true,
  val preview: Boolean = false,
  val openNext: Boolean = false,
  val openInNewView: Boolean = false,
  val newView: Boolean = false,
  val inspector: Boolean = false,
  val openInEditor: Boolean = false,
  val showAnimations: Boolean = true,
  val databaseOnly: Boolean = false,
  val target: WindowEntity? = null,
  val targetWindow: WindowEntity? = null,
  val preferredWindow: WindowEntity? = null,
  val dedicatedWindow: WindowEntity? = null,
  val window: WindowEntity? = null,
  val callerContext: WindowEntity? = null,
  val source: LayoutEntity? = null,
  val parent: LayoutEntity? = null,
) {
  /** The window named by any of the options. */
  val anyWindow: WindowEntity? get() = targetWindow ?: target ?: preferredWindow ?: dedicatedWindow ?: window ?: callerContext

  /** Whether a new view is wanted even when an open one could show the location. */
  val wantsNewView: Boolean get() = openInNewView || newView
}

/** What a confirmed dialog does next. */
enum class ConfirmDialogCommand { CLOSE, KEEP_OPEN }

/** An alert dialog waiting for the user's answer (see HostRegistry.alerts). */
class PendingAlert(
  val title: String,
  val description: String,
  val actions: List<AlertDialogAction>,
  val doNotAsk: DoNotAsk?,
) {
  internal val result = CompletableDeferred<AlertDialogResult>()

  /** Answers with the action at [index] of [actions]; [doNotAskAgain] ticks the "do not ask" box. */
  fun answer(index: Int, doNotAskAgain: Boolean = false) {
    HostRegistry.alerts.remove(this)
    result.complete(AlertDialogResult(actions[index].type, doNotAskAgain))
  }

  override fun toString(): String =
    "$title: $description [" + actions.mapIndexed { i, a -> "$i=${a.label}" }.joinToString(", ") + "]" +
    (if (doNotAsk != null) " (do not ask again: available)" else "")
}

/** Shows an alert and suspends until the user (the launcher) answers it. */
suspend fun showAlertDialog(
  title: String,
  description: String,
  dedicatedWindow: WindowEntity? = null,
  actions: Array<AlertDialogAction>,
  doNotAsk: DoNotAsk? = null,
): AlertDialogResult {
  val alert = PendingAlert(title, description, actions.toList(), doNotAsk)
  HostRegistry.alerts.add(alert)
  return alert.result.await()
}
