// Stand-in for the host editor's view types and navigation: registered view types open views (tabs) for locations.
package fleet.frontend.navigation

import andel.text.Text
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.byEntityType
import fleet.api.FileAddress
import fleet.api.workspace.DocumentLocation
import fleet.common.document.DocumentEntity
import fleet.frontend.HostRegistry
import fleet.frontend.OpenView
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.ToolPosition
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.FocusDataKey
import noria.model.ThemeKey
import noria.model.buildAction

/** Draws a view. */
fun interface Renderer {
  fun NoriaContext.render()
}

/** Brings an open view to a new location. */
interface Navigation {
  suspend fun CoroutineScope.navigate()
}

fun Navigation(body: suspend CoroutineScope.() -> Unit): Navigation = object : Navigation {
  override suspend fun CoroutineScope.navigate() = body()
}

class ViewClosingPolicyBuilder {
  var allowClosingByShortcut: Boolean = true
  var allowClosingByButton: Boolean = true
  var allowClosingByMenuAction: Boolean = true
  var canBeAutomaticallyClosed: () -> Boolean = { true }
    private set

  fun canBeAutomaticallyClosed(f: () -> Boolean) { canBeAutomaticallyClosed = f }
}

class ViewHeaderBuilder {
  var displayName: String? = null
  var icon: ThemeKey<String>? = null
  var tooltipText: String? = null
}

class StatusBarBuilder {
  var renderer: Renderer? = null
    private set

  fun renderer(body: NoriaContext.() -> Unit) { renderer = Renderer { body() } }
}

/** The settings of one open view; built by `View { }`, which ends with its Renderer. */
class ViewBuilder<T : Any> internal constructor() {
  var saveSensitive: Boolean = false
  val header = ViewHeaderBuilder()
  val statusBar = StatusBarBuilder()
  val closingPolicy = ViewClosingPolicyBuilder()
  var navigationSupport: ((T) -> Navigation?)? = null
    private set
  var currentLocation: (() -> T)? = null
    private set
  var persistentLocation: (() -> T?)? = null
    private set

  fun header(body: ViewHeaderBuilder.() -> Unit) = header.body()
  fun statusBar(body: StatusBarBuilder.() -> Unit) = statusBar.body()
  fun closingPolicy(body: ViewClosingPolicyBuilder.() -> Unit) = closingPolicy.body()
  fun navigationSupport(f: (T) -> Navigation?) { navigationSupport = f }
  fun navigation(f: (T) -> Navigation?) { navigationSupport = f }
  fun currentLocation(f: () -> T) { currentLocation = f }
  fun persistentLocation(f: () -> T?) { persistentLocation = f }

  @Suppress("FunctionName")
  fun Renderer(body: NoriaContext.() -> Unit): Renderer = object : Renderer {
    override fun NoriaContext.render() = body()
  }
}

/** A view made by a view type's Open: what it shows ([entity]) and how. */
class View<T : Any>(val entity: Entity?, val builder: ViewBuilder<T>, val renderer: Renderer)

/** Handle of a view being opened; [layout] is set once it is open. */
class ViewHandle<T : Any>(val viewTypeId: String) {
  var layout: LayoutEntity? = null
    internal set
}

class DefaultLocation<T>(val compute: suspend () -> T)

/** An action that opens (new) or shows (jump) a view of the type. */
class ToolActionBuilder {
  val tags = mutableListOf<String>()
  val triggers = mutableListOf<String>()
  val aliases = mutableListOf<String>()
  fun tag(tag: String) { tags += tag }
  fun trigger(id: String) { triggers += id }
  fun alias(name: String) { aliases += name }
}

class DefaultLocationBuilder<T> {
  var location: DefaultLocation<T>? = null
  val newActions = mutableListOf<ToolActionBuilder>()
  val jumpActions = mutableListOf<ToolActionBuilder>()

  fun defineNewAction(body: ToolActionBuilder.() -> Unit) { newActions += ToolActionBuilder().apply(body) }
  fun defineJumpAction(body: ToolActionBuilder.() -> Unit) { jumpActions += ToolActionBuilder().apply(body) }

  @Suppress("FunctionName")
  fun DefaultLocation(compute: suspend () -> T): DefaultLocation<T> = DefaultLocation<T>(compute).also { location = it }
}

/** A registered view type (kept in HostRegistry.viewTypes). */
class ViewTypeBuilder<T : Any>(val id: String, val serializer: KSerializer<T>, val pluginScope: PluginScope) {
  var displayName: String = id
  var tooltipText: String? = null
  var icon: ThemeKey<String>? = null
  var defaultPosition: ToolPosition = ToolPosition.Editor
  var navigateAcrossTabGroups: Boolean = false
  val defaults = DefaultLocationBuilder<T>()
  var open: (suspend (T, ViewHandle<T>) -> View<T>)? = null
    private set

  fun defaultLocation(body: DefaultLocationBuilder<T>.() -> Unit) = defaults.body()

  @Suppress("FunctionName")
  fun Open(body: suspend (T) -> View<T>) { open = { location, _ -> body(location) } }

  @Suppress("FunctionName")
  fun Open(body: suspend (T, ViewHandle<T>) -> View<T>) { open = body }

  @Suppress("FunctionName")
  fun View(entity: Entity? = null, body: ViewBuilder<T>.() -> Renderer): View<T> {
    val b = ViewBuilder<T>()
    val renderer = b.body()
    return View(entity, b, renderer)
  }
}

/** Registers a view type; its new/jump actions go to the action registry. */
fun <T : Any> ContributionScope.viewType(id: String, serializer: KSerializer<T>, body: ViewTypeBuilder<T>.() -> Unit) {
  val type = ViewTypeBuilder(id, serializer, pluginScope).apply(body)
  HostRegistry.viewTypes[id] = type
  for ((jump, actions) in listOf(false to type.defaults.newActions, true to type.defaults.jumpActions)) {
    for (a in actions) for (trigger in a.triggers) {
      HostRegistry.registerAction(buildAction(trigger, a.aliases.firstOrNull() ?: type.displayName) {
        tags(*a.tags.toTypedArray())
        nameAliases(*a.aliases.toTypedArray())
        callback { s ->
          val window = s.actionContext[fleet.frontend.actions.FleetDataKeys.window]
          s.coroutineScope.launch { HostRegistry.openDefault(type, jump, window) }
        }
      }, pluginScope)
    }
  }
}

/** Shows [location] in a view of [viewTypeID]: an open view that can navigate there, else a new one. */
suspend fun <T : Any> navigate(viewTypeID: String, location: T, opts: ShowOpts = ShowOpts()) {
  HostRegistry.navigate(viewTypeID, location, opts)
}

/** The open view (tab) showing [entity]. */
fun Entity.viewEntity(): LayoutEntity? = byEntityType(LayoutEntity::class).firstOrNull { it.userEntity == this }

@JvmName("viewEntityOf")
fun viewEntity(entity: Entity): LayoutEntity? = entity.viewEntity()

/** View type id of file editors. */
const val editorViewTypeId: String = "editor"

/** Opens [roots] as the workspace: recorded for the launcher, which switches to it. */
fun openInLocalWorkspace(roots: List<FileAddress>, window: WindowEntity?, newWindow: Boolean, reason: Any?) {
  HostRegistry.openedWorkspaces.addAll(roots)
}

fun ChangeScope.createDocument(text: Text, writable: Boolean, storageKey: Any? = null): DocumentEntity =
  new(DocumentEntity::class) {
    this.text = text
    this.writable = writable
    this.documentLocation = null
    if (storageKey != null) it[fleet.kernel.Durable.storageKeyAttr] = storageKey
  }

/** A document kept only in memory (a copy of some content); not tied to its file. */
fun ChangeScope.createLocalDocument(text: Text, location: DocumentLocation? = null, documentLocation: DocumentLocation? = null): DocumentEntity =
  new(DocumentEntity::class) {
    this.text = text
    this.writable = true
    this.documentLocation = location ?: documentLocation
  }

// --- Context data of actions ---

enum class ContextFileType { File, Directory }

data class ContextFile(val fileAddress: FileAddress, val fileType: ContextFileType) {
  constructor(file: FileAddress, fileType: ContextFileType, unused: Unit = Unit) : this(file, fileType)
}

/** The folder an action runs for. */
data class ContextDirectory(val fileAddress: FileAddress) {
  companion object : FocusDataKey<ContextDirectory, ContextDirectory>("contextDirectory")
}

/** Where the Navigate action goes: a view type and a location in it. */
class NavigationParameters(val viewTypeId: String, val location: Any, val opts: ShowOpts = ShowOpts())

/** What the Navigate action shows for the focused item; the parameters are computed when it runs. */
class NavigationData(
  val requestFocus: Boolean = true,
  val focusTargetOnDispose: Boolean = true,
  val preview: Boolean = false,
  val handleClick: Boolean = true,
  val backgroundAction: (suspend ActionContext.(ActionContext) -> List<NavigationParameters>)? = null,
  val navigationParameters: suspend ActionContext.(ActionContext) -> List<NavigationParameters> = { emptyList() },
) {
  constructor(preview: Boolean, navigationParameters: suspend (ActionContext) -> List<NavigationParameters>) :
    this(true, true, preview, true, null, { ctx -> navigationParameters(ctx) })

  /** The places to go to for [context]. */
  suspend fun parameters(context: ActionContext): List<NavigationParameters> =
    (backgroundAction ?: navigationParameters).invoke(context, context)
}

object NavigationDataKeys {
  val navigationData = FocusDataKey<NavigationData, NavigationData>("navigationData")
}

enum class NavigationActionId(val id: String) {
  Navigate("navigate");
}

/** Registers the host's Navigate action: goes to the places of the context's NavigationData. */
internal fun navigateAction() = buildAction(NavigationActionId.Navigate.id, "Navigate") {
  val data = required(NavigationDataKeys.navigationData)
  callback { s ->
    val d = s.getValue(data)
    s.coroutineScope.launch {
      for (p in d.parameters(s.actionContext)) {
        HostRegistry.navigate(p.viewTypeId, p.location, p.opts.copy(preview = p.opts.preview || d.preview))
      }
    }
  }
}
