// Stand-in for the host editor's action model: data keys, action contexts, actions, presenters and a registry.
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
package noria.model

import kotlinx.coroutines.CoroutineScope
import noria.UiTree

/** What starts an action besides its id: a shortcut or a common trigger. */
interface Trigger {
  val id: String
}

enum class CommonTrigger : Trigger {
  Confirm, ConfirmDialog, Cancel, ClosePopup, Select, Toggle, SaveFile, Copy, Paste, Delete, Open, Refresh;
  override val id: String get() = "trigger.$name"
}

enum class Propagate { STOP, CONTINUE }

/** Key of a value in an action context. The second type parameter is kept for the host's signature. */
open class FocusDataKey<T, R>(val name: String) {
  /** The first value for this key in [map], if any. */
  @Suppress("UNCHECKED_CAST")
  open fun getWeighted(map: Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<ActionContext.Data<Any>>>): ActionContext.Data<T>? =
    (map[this] as Iterable<*>?)?.firstOrNull() as ActionContext.Data<T>?

  open fun getAllWeighted(map: Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<ActionContext.Data<Any>>>): List<ActionContext.Data<T>> =
    listOfNotNull(getWeighted(map))

  override fun toString() = name
}

/** Key whose value is computed from the other values of the context. */
abstract class DerivedDataKey<T>(name: String = "derived") : FocusDataKey<T, T>(name) {
  abstract override fun getAllWeighted(map: Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<ActionContext.Data<Any>>>): List<ActionContext.Data<T>>
  override fun getWeighted(map: Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<ActionContext.Data<Any>>>): ActionContext.Data<T>? =
    getAllWeighted(map).firstOrNull()
}

/** Immutable set of values keyed by data keys, plus actions offered only in this context. */
class ActionContext(
  private val values: Map<FocusDataKey<*, *>, List<Data<Any>>> = emptyMap(),
  val localActions: List<Action> = emptyList(),
) {
  data class Data<out T>(val value: T, val weight: Double = 0.0)

  @Suppress("UNCHECKED_CAST")
  fun <T> put(key: FocusDataKey<T, *>, value: T): ActionContext =
    ActionContext(values + (key to (listOf(Data(value as Any)) + values[key].orEmpty())), localActions)

  /** Same as [put]; [origin] is not used here. */
  fun <T> put(key: FocusDataKey<T, *>, value: T, origin: Any?): ActionContext = put(key, value)

  /** Merges [other] over this context: its values and actions come first. */
  fun merge(other: ActionContext): ActionContext =
    ActionContext(values + other.values.mapValues { (k, v) -> v + values[k].orEmpty() }, other.localActions + localActions)

  fun withActions(actions: List<Action>, override: Boolean = false): ActionContext =
    ActionContext(values, if (override) actions else actions + localActions)

  fun weightedMap(): Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<Data<Any>>> =
    values.mapValues { fleet.util.bifurcan.List(it.value) }

  operator fun <T> get(key: FocusDataKey<T, *>): T? = getAll(key).firstOrNull()

  @Suppress("UNCHECKED_CAST")
  fun <T> getAll(key: FocusDataKey<T, *>): List<T> =
    if (key is DerivedDataKey<*>) (key as DerivedDataKey<T>).getAllWeighted(weightedMap()).map { it.value }
    else values[key].orEmpty().map { it.value as T }

  fun has(key: FocusDataKey<*, *>): Boolean = getAll(key).isNotEmpty()

  override fun toString() = "ActionContext(${values.keys.joinToString()})"
}

/** A value the action needs from the context. */
class Requirement<T>(val key: FocusDataKey<*, *>, val optional: Boolean)

interface LookupScope {
  val actionContext: ActionContext

  @Suppress("UNCHECKED_CAST")
  fun <T> getValue(requirement: Requirement<T>): T {
    val v = actionContext.getAll(requirement.key as FocusDataKey<Any?, *>).firstOrNull()
    if (v == null && !requirement.optional) throw IllegalStateException("no value for ${requirement.key} in the action context")
    return v as T
  }
}

interface PerformScope : LookupScope {
  val coroutineScope: CoroutineScope
}

/** Decides, for a context, whether the action shows and what it does. */
fun interface Presenter {
  fun present(context: ActionContext): Presentation
}

class Presentation(val hidden: Boolean, val enabled: Boolean, val callback: ((PerformScope) -> Unit)?) {
  val available: Boolean get() = !hidden && enabled && callback != null
}

class PresenterScope(override val actionContext: ActionContext) : LookupScope {
  internal var hidden = false
  internal var enabled = true
  internal var callback: ((PerformScope) -> Unit)? = null

  fun setHidden(hidden: Boolean) { this.hidden = hidden }
  fun setEnabled(enabled: Boolean) { this.enabled = enabled }

  fun callback(f: PerformScope.(PerformScope) -> Unit) { callback = { s -> s.f(s) } }

  @JvmName("callbackPlain")
  @kotlin.internal.LowPriorityInOverloadResolution
  fun callback(f: (PerformScope) -> Unit) { callback = f }
}

class ActionBuilder(val id: String, val name: String) {
  internal val requirements = mutableListOf<Requirement<*>>()
  internal val triggers = mutableListOf<Trigger>()
  internal val tagList = mutableListOf<String>()
  internal val aliases = mutableListOf<String>()

  fun <T> required(key: FocusDataKey<T, *>): Requirement<T> = Requirement<T>(key, false).also { requirements += it }
  fun <T> optional(key: FocusDataKey<T, *>): Requirement<T?> = Requirement<T?>(key, true).also { requirements += it }
  fun shortcut(trigger: Trigger) { triggers += trigger }
  fun tags(vararg tags: String) { tagList += tags }
  fun nameAliases(vararg names: String) { aliases += names }

  /** Presenter run for every context. */
  fun dynamic(f: PresenterScope.(PresenterScope) -> Unit): Presenter = Presenter { ctx ->
    if (missing(ctx)) Presentation(true, false, null)
    else PresenterScope(ctx).run { f(this); Presentation(hidden, enabled, callback) }
  }

  @JvmName("dynamicPlain")
  @kotlin.internal.LowPriorityInOverloadResolution
  fun dynamic(f: (PresenterScope) -> Unit): Presenter = dynamic { s -> f(s) }

  /** Presenter that always offers [f] when the required values are there. */
  fun callback(f: PerformScope.(PerformScope) -> Unit): Presenter = Presenter { ctx ->
    if (missing(ctx)) Presentation(true, false, null) else Presentation(false, true) { s -> s.f(s) }
  }

  @JvmName("callbackPlain")
  @kotlin.internal.LowPriorityInOverloadResolution
  fun callback(f: (PerformScope) -> Unit): Presenter = callback { s -> f(s) }

  private fun missing(ctx: ActionContext) = requirements.any { !it.optional && !ctx.has(it.key) }
}

class Action(
  val id: String,
  val name: String,
  val triggers: List<Trigger>,
  val tags: List<String>,
  val aliases: List<String>,
  val presenter: Presenter,
) {
  fun present(context: ActionContext): Presentation = presenter.present(context)
  override fun toString() = "Action($id, $name)"
}

fun buildAction(id: String, name: String, builder: ActionBuilder.() -> Presenter): Action {
  val b = ActionBuilder(id, name)
  val presenter = b.builder()
  return Action(id, name, b.triggers.toList(), b.tagList.toList(), b.aliases.toList(), presenter)
}

/** Globally registered actions; the host's action registration and the launcher use it. */
object ActionRegistry {
  private val list = java.util.concurrent.CopyOnWriteArrayList<Action>()
  val actions: List<Action> get() = list.toList()

  /** Scope that performed actions run their coroutines in; the host may replace it. */
  @Volatile var scope: CoroutineScope? = null

  fun register(action: Action): Action { list.add(action); return action }
  fun clear() = list.clear()
  fun find(id: String): List<Action> = list.filter { it.id == id }
  fun find(trigger: Trigger): List<Action> = list.filter { trigger in it.triggers }

  /** Runs the first available of [candidates] in [context]; STOP when one ran. */
  fun perform(context: ActionContext, candidates: List<Action>): Propagate {
    for (a in candidates) {
      val p = a.present(context)
      val cb = p.callback
      if (!p.hidden && p.enabled && cb != null) {
        val s = object : PerformScope {
          override val actionContext = context
          override val coroutineScope = scope ?: UiTree.effectScope
        }
        cb(s)
        return Propagate.STOP
      }
    }
    return Propagate.CONTINUE
  }
}

fun performAction(context: ActionContext, actionId: String) {
  ActionRegistry.perform(context, context.localActions.filter { it.id == actionId } + ActionRegistry.find(actionId))
}

fun performAction(context: ActionContext, trigger: Trigger): Propagate =
  ActionRegistry.perform(context, context.localActions.filter { trigger in it.triggers } + ActionRegistry.find(trigger))

@JvmName("performActionOn")
fun ActionContext.performAction(actionId: String) = performAction(this, actionId)
@JvmName("performTriggerOn")
fun ActionContext.performAction(trigger: Trigger): Propagate = performAction(this, trigger)
