// Stand-in for the host editor's registries: what plug-ins registered and what is open, for the launcher to list and use.
package fleet.frontend

import andel.lines.GutterWidget
import andel.lines.Interline
import com.jetbrains.rhizomedb.DbEngine
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.exists
import fleet.api.FileAddress
import fleet.common.settings.SettingsKey
import fleet.dock.connectors.WelcomeScreenNavigationParams
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.clipboard.Clipboard
import fleet.frontend.layout.DialogEntity
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.PendingAlert
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType
import fleet.frontend.navigation.View
import fleet.frontend.navigation.ViewBuilder
import fleet.frontend.navigation.ViewHandle
import fleet.frontend.navigation.ViewTypeBuilder
import fleet.frontend.navigation.navigateAction
import fleet.frontend.notifications.NotificationCategory
import fleet.frontend.notifications.NotificationEntity
import fleet.frontend.notifications.NotificationType
import fleet.frontend.settings.SettingBuilder
import fleet.frontend.settings.SettingsGroup
import fleet.frontend.ui.gotoPanel.GotoPanel
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.renderGotoPanel
import fleet.frontend.ui.layout.window.LocalWindowEntity
import fleet.frontend.ui.layout.window.WindowHeaderBarExtensionEntity
import fleet.frontend.util.ValidationError
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.supervisor.api.WelcomeScreenItemExtensionEntity
import fleet.util.openmap.BoundedOpenMap
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.Json
import noria.NoriaContext
import noria.UiNode
import noria.UiScope
import noria.UiTree
import noria.model.Action
import noria.model.ActionContext
import noria.model.ActionRegistry
import noria.ui.components.editor.EditorData
import noria.ui.events.handler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KClass

/** A view (tab) opened by navigation. */
class OpenView(val layout: LayoutEntity, val type: ViewTypeBuilder<*>, val view: View<*>, val handle: ViewHandle<*>) {
  val title: String get() = view.builder.header.displayName ?: type.displayName

  @Suppress("UNCHECKED_CAST")
  internal val builder: ViewBuilder<Any> get() = view.builder as ViewBuilder<Any>

  /** The location the view shows now, if it tells. */
  val currentLocation: Any? get() = builder.currentLocation?.invoke()

  override fun toString(): String = "$title (${type.id})"
}

/**
 * Everything plug-ins registered with the host and what is open now. The launcher lists these, renders
 * views/dialogs/notifications as text trees (`render*`, whose nodes carry the handlers) and runs actions.
 */
object HostRegistry {
  /** View types by id. */
  val viewTypes: MutableMap<String, ViewTypeBuilder<*>> = ConcurrentHashMap()
  /** Open views, in opening order. */
  val openViews: MutableList<OpenView> = CopyOnWriteArrayList()
  /** Layouts in the order they were focused (last = focused). */
  val focusOrder: MutableList<LayoutEntity> = CopyOnWriteArrayList()
  /** Registered actions (the action registry of noria.model). */
  val actions: List<Action> get() = ActionRegistry.actions
  val entityRenderers: MutableMap<KClass<*>, NoriaContext.(Entity, WindowEntity?) -> Unit> = ConcurrentHashMap()
  val gutterWidgetRenderers: MutableMap<KClass<*>, NoriaContext.(GutterWidget, BoundedOpenMap<EditorData, Any>, Long) -> Unit> = ConcurrentHashMap()
  val interlineRenderers: MutableMap<KClass<*>, NoriaContext.(Interline, BoundedOpenMap<EditorData, Any>) -> Unit> = ConcurrentHashMap()
  /** Goto-panel provider factories by id. */
  val gotoProviderFactories: MutableMap<String, GotoProviderFactory<*>> = ConcurrentHashMap()
  /** Registered settings (values: fleet.common.settings.SettingsStore) and the order of groups. */
  val settings: MutableList<SettingBuilder<*>> = CopyOnWriteArrayList()
  val settingsOrder: MutableMap<SettingsGroup, List<SettingsKey<*>>> = ConcurrentHashMap()
  val notificationCategories: MutableList<NotificationCategory> = CopyOnWriteArrayList()
  /** Alert dialogs waiting for an answer (PendingAlert.answer). */
  val alerts: MutableList<PendingAlert> = CopyOnWriteArrayList()
  /** What the folder picker answers (a path); null cancels it. */
  @Volatile var selectFolderAnswer: String? = null
  /** The last error a folder picker's caller annotated the chosen folder with. */
  @Volatile var lastValidationError: ValidationError? = null
  /** Folders asked to be opened as the workspace (clone), in order; the launcher switches to the last. */
  val openedWorkspaces: MutableList<FileAddress> = CopyOnWriteArrayList()
  /** Welcome screens asked for. */
  val welcomeScreens: MutableList<WelcomeScreenNavigationParams> = CopyOnWriteArrayList()
  val clipboard: String? get() = Clipboard.text
  /** The host's own settings that the plug-in reads: known to `settings` and `set` from the start. */
  val hostSettings: List<SettingsKey<*>> = listOf(
    fleet.frontend.editor.actions.trimTrailingWhitespaceKey, fleet.common.document.autoSaveSettingKey,
    fleet.frontend.editor.EditorSettingsKeys.previewTab, FleetFrontendSettingsKeys.filesKeyboardNavigation,
  )

  init {
    ActionRegistry.register(navigateAction())
  }

  fun registerAction(action: Action): Action = ActionRegistry.register(action)

  /** Forgets the last session's actions, listed registrations, open views and answers: a new session starts (the next test). */
  fun reset() {
    ActionRegistry.clear()
    ActionRegistry.register(navigateAction())
    listOf(openViews, focusOrder, settings, notificationCategories, alerts, openedWorkspaces, welcomeScreens).forEach { it.clear() }
    selectFolderAnswer = null
    lastValidationError = null
    openEditor = null
    fleet.common.settings.SettingsStore.clear()
    hostSettings.forEach(fleet.common.settings.SettingsStore::register)
    noria.UiTree.reset()
  }

  // --- Entities the launcher shows ---

  /** The window (made on first use). */
  fun window(): WindowEntity =
    byEntityType(WindowEntity::class).firstOrNull() ?: DbEngine.changeBlocking { new(WindowEntity::class) { title = "main" } }

  fun notifications(): List<NotificationEntity> = byEntityType(NotificationEntity::class)
  fun dialogs(): List<DialogEntity> = byEntityType(DialogEntity::class)
  fun headerBars(): List<WindowHeaderBarExtensionEntity> = WindowHeaderBarExtensionEntity.all()
  fun welcomeScreenItems(): List<WelcomeScreenItemExtensionEntity> = byEntityType(WelcomeScreenItemExtensionEntity::class)

  /** The editor the user opened (the launcher's `file`); actions of the window see it as the focused editor. */
  @Volatile var openEditor: fleet.common.document.EditorEntity? = null

  /** The action context of a window (what actions and handlers see); with an open editor also it and its file. */
  fun actionContext(window: WindowEntity = window()): ActionContext {
    val context = ActionContext().put(FleetDataKeys.window, window)
    val editor = openEditor?.takeIf { it.exists() } ?: return context
    val file = fleet.common.document.getDocumentFileEntity(editor.document)?.fileAddress
    return context.put(FleetDataKeys.editor, editor)
      .let { c -> if (file == null) c else c.put(FleetDataKeys.files, listOf(ContextFile(file, ContextFileType.File))) }
  }

  /** Actions that can run in [context] now. */
  fun availableActions(context: ActionContext = actionContext()): List<Action> = actions.filter { it.present(context).available }

  /** Runs action [id] in [context]. */
  fun performAction(id: String, context: ActionContext = actionContext()) = noria.model.performAction(context, id)

  // --- Views ---

  fun focus(layout: LayoutEntity) {
    focusOrder.remove(layout)
    focusOrder.add(layout)
  }

  val focusedView: OpenView? get() = focusOrder.lastOrNull()?.let { l -> openViews.firstOrNull { it.layout == l } }

  @Suppress("UNCHECKED_CAST")
  suspend fun navigate(typeId: String, location: Any, opts: ShowOpts) {
    // A file editor: the file opened in the user's editor, the caret on the line.
    if (typeId == fleet.frontend.navigation.editorViewTypeId && location is fleet.diff.frontend.FileLineLocation) {
      val editor = fleet.frontend.editor.openFileEditor(location.file) ?: return
      change { editor.carets = listOf(andel.editor.CaretPosition(editor.document.text.line(location.line).fromChar)) }
      openEditor = editor
      return
    }
    val type = viewTypes[typeId] as ViewTypeBuilder<Any>? ?: error("unknown view type $typeId")
    val window = opts.anyWindow ?: window()
    if (!opts.wantsNewView) {
      for (v in openViews.filter { it.type === type && it.layout.exists() }) {
        val support = v.builder.navigationSupport
        val navigation = if (support != null) support(location) else null
        if (navigation == null && !(support == null && v.currentLocation == location)) continue
        if (navigation != null) coroutineScope { with(navigation) { navigate() } }
        if (opts.focus) focus(v.layout)
        return
      }
    }
    open(type, location, opts, window)
  }

  private suspend fun open(type: ViewTypeBuilder<Any>, location: Any, opts: ShowOpts, window: WindowEntity): OpenView {
    val handle = ViewHandle<Any>(type.id)
    val view = (type.open ?: error("view type ${type.id} has no Open")).invoke(location, handle)
    val layout = change {
      new(LayoutEntity::class) {
        viewTypeId = type.id
        userEntity = view.entity
        this.window = window
        position = type.defaultPosition
        title = view.builder.header.displayName ?: type.displayName
      }
    }
    handle.layout = layout
    val open = OpenView(layout, type, view, handle)
    openViews += open
    if (opts.focus || focusOrder.isEmpty()) focus(layout)
    return open
  }

  /** Opens (new) or shows (jump) a view of [type] at its default location. */
  @Suppress("UNCHECKED_CAST")
  suspend fun openDefault(type: ViewTypeBuilder<*>, jump: Boolean, window: WindowEntity?) {
    if (jump) openViews.firstOrNull { it.type === type }?.let { focus(it.layout); return }
    val t = type as ViewTypeBuilder<Any>
    val location = t.defaults.location?.compute?.invoke() ?: return
    open(t, location, ShowOpts(), window ?: window())
  }

  /**
   * Opens view type [typeId] (launcher command): at the location given as JSON, else at its default
   * location; an open view that can show it is reused.
   */
  @Suppress("UNCHECKED_CAST")
  suspend fun openView(typeId: String, locationJson: String? = null, newView: Boolean = false): OpenView? {
    val type = viewTypes[typeId] as ViewTypeBuilder<Any>? ?: error("unknown view type $typeId")
    val location = if (locationJson != null) Json.decodeFromString(type.serializer, locationJson)
                   else type.defaults.location?.compute?.invoke() ?: error("view type $typeId has no default location")
    navigate(typeId, location, ShowOpts(newView = newView))
    return focusedView
  }

  // --- Rendering as text trees ---

  private fun renderKey(entity: Entity) = "host-render-${entity.eid}"

  /** Renders [content] as the host does for [window]: plug-in scope and window locals, window action context. */
  fun <T> renderIn(key: Any?, window: WindowEntity, pluginScope: PluginScope?, content: NoriaContext.() -> T): Pair<UiNode, T> {
    val locals = listOfNotNull(pluginScope?.let { LocalPluginScope provides it }, LocalWindowEntity provides window)
    return UiTree.render(key) { noria.provideLocals(locals) { UiScope.withActionContext(actionContext(window)) { UiScope.content() } } }
  }

  /** Renders an open view: its content and status bar. */
  fun renderView(view: OpenView): UiNode {
    val window = view.layout.window ?: window()
    return renderIn(renderKey(view.layout), window, view.type.pluginScope) {
      UiTree.node("view", view.title) {
        with(view.view.renderer) { render() }
        view.builder.statusBar.renderer?.let { r -> UiTree.node("statusBar") { with(r) { render() } } }
      }
    }.first
  }

  /** Renders a dialog entity by its registered renderer (goto panels by the host). */
  fun renderDialog(dialog: DialogEntity): UiNode {
    val window = dialog.window ?: window()
    return renderIn(renderKey(dialog), window, null) {
      UiTree.node("dialog", dialog.javaClass.interfaces.firstOrNull()?.simpleName ?: "dialog") {
        if (dialog is GotoPanel) renderGotoPanel(dialog)
        else entityRenderers.entries.firstOrNull { it.key.isInstance(dialog) }?.value?.invoke(this, dialog, window)
          ?: UiTree.node("text", "no renderer for $dialog")
      }
    }.first
  }

  /** Renders a notification: title, text, buttons and links (click them). */
  fun renderNotification(n: NotificationEntity): UiNode = renderIn(null, window(), null) {
    UiTree.node("notification", "[${n.type ?: NotificationType.Info}] ${n.title}") {
      n.text?.let { UiTree.node("text", it) }
      for (b in n.buttons.orEmpty()) UiTree.node("button", b.text).onClick = handler { s -> b.handler(s, n) }
      for (l in n.links.orEmpty()) UiTree.node("link", l.text).onClick = handler { l.onClick() }
      UiTree.node("button", "Dismiss").onClick = { DbEngine.changeBlocking { if (n.exists()) delete(n) } }
    }
  }.first

  /** Renders the window header bars plug-ins added. */
  fun renderHeaderBars(window: WindowEntity = window()): UiNode = renderIn("host-header-${window.eid}", window, null) {
    for (bar in headerBars()) UiTree.node("headerBar", bar.key) {
      val shown = androidx.compose.runtime.remember { noria.StateCell(false) }
      with(bar.bar) { render(shown) }
    }
  }.first

  /** The render key of the welcome screen; launching it forgets what the last one remembered. */
  const val WELCOME_KEY = "host-welcome"

  /** Renders the welcome-screen items plug-ins added (with the parameters of [params], if for that item). */
  fun renderWelcomeScreen(params: WelcomeScreenNavigationParams? = welcomeScreens.lastOrNull()): UiNode = renderIn(WELCOME_KEY, window(), null) {
    for (e in welcomeScreenItems()) UiTree.node("welcomeItem", e.key.id) {
      val external = if (params?.initialItem == e.key) params.externalParams else emptyMap()
      with(e.item) { renderDetail(external) }
    }
  }.first
}
