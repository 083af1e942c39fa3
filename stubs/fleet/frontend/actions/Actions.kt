// Stand-in for the host editor's action data: the common data keys and the action registration of plug-ins.
package fleet.frontend.actions

import fleet.common.document.EditorEntity
import fleet.frontend.HostRegistry
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.ContextFile
import fleet.kernel.plugins.ContributionScope
import noria.model.Action
import noria.model.ActionContext
import noria.model.FocusDataKey
import noria.model.LookupScope
import noria.model.PerformScope
import noria.model.Requirement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object FleetDataKeys {
  val files = FocusDataKey<List<ContextFile>, List<ContextFile>>("files")
  val window = FocusDataKey<WindowEntity, WindowEntity>("window")
  val editor = FocusDataKey<EditorEntity, EditorEntity>("editor")
  val shipHost = FocusDataKey<fleet.supervisor.api.ShipHostEntity, fleet.supervisor.api.ShipHostEntity>("shipHost")
}

/** Registers [action] with the host (listed and run by the launcher). */
fun ContributionScope.registerAction(action: Action): Action = HostRegistry.registerAction(action)

/** The window of the context (the focused window if the context names none). */
val ActionContext.windowEntity: WindowEntity get() = this[FleetDataKeys.window] ?: HostRegistry.window()

@JvmName("windowEntityOf")
fun ActionContext.getWindowEntity(): WindowEntity = windowEntity

val ActionContext.editorEntity: EditorEntity? get() = this[FleetDataKeys.editor]

@JvmName("editorEntityOf")
fun getEditorEntity(context: ActionContext): EditorEntity? = context.editorEntity

val ActionContext.windowManager get() = noria.windowManagement.extensions.windowManager()

/** What an intent (a context-menu command of an editor) sees when it is offered. */
class IntentPresenterScope(override val actionContext: ActionContext) : LookupScope {
  /** Set by [intentCallback]: what choosing the intent does. */
  var callback: (suspend CoroutineScope.() -> Unit)? = null
    private set
  var scope: CoroutineScope? = null
    private set

  fun intentCallback(scope: CoroutineScope, body: suspend CoroutineScope.() -> Unit) {
    this.scope = scope
    callback = body
  }

  /** Runs the chosen intent. */
  fun perform() {
    val cb = callback ?: return
    scope?.launch { cb() }
  }
}
