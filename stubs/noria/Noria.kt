// Stand-in for the host editor's reactive UI runtime: contexts, cells and remembered state.
package noria

import noria.model.ActionContext

/** Reads cells; here every read is a plain read of the current value. */
interface ReadScope {
  fun <T> read(cell: Cell<T>): T = cell.value
}

/** Receiver of composable functions. All scopes handed to content lambdas are [UiScope]. */
interface NoriaContext : ReadScope {
  val noriaState: noria.impl.ScopeState? get() = noria.impl.ScopeState
  val actionContext: ActionContext get() = UiScope.currentActionContext
  fun <T> getCurrent(local: Local<T>): T = local.current
}

/** Value provided to the content rendered inside [Local.provide], else the default. */
open class Local<T>(private val default: () -> T) {
  private val provided = ThreadLocal<ArrayList<Any?>>()

  @Suppress("UNCHECKED_CAST")
  val current: T get() = provided.get()?.let { if (it.isEmpty()) null else it.last() as T } ?: default()

  infix fun provides(value: T) = ProvidedLocal(this, value)

  fun <R> provide(value: T, block: () -> R): R {
    val l = provided.get() ?: ArrayList<Any?>().also { provided.set(it) }
    l.add(value)
    try { return block() } finally { l.removeAt(l.size - 1) }
  }
}

class ProvidedLocal<T>(val local: Local<T>, val value: T) {
  fun <R> provide(block: () -> R): R = local.provide(value, block)
}

fun <R> provideLocals(values: List<ProvidedLocal<*>>, block: () -> R): R =
  if (values.isEmpty()) block() else values.first().provide { provideLocals(values.drop(1), block) }

/** Context of closures that transform things (offsets, action contexts). */
interface ClosureContext : NoriaContext

interface Cell<T> {
  val value: T
}

interface StateCell<T> : Cell<T> {
  override var value: T
  fun update(f: (T) -> T) { value = f(value) }
  fun update(v: T) { value = v }
}

private class ValueCell<T>(@Volatile override var value: T) : StateCell<T> {
  override fun update(f: (T) -> T) { synchronized(this) { value = f(value) } }
  override fun toString() = "StateCell($value)"
}

private class DelegateCell<T>(val get: () -> T, val set: (T) -> Unit) : StateCell<T> {
  override var value: T
    get() = get()
    set(v) { set.invoke(v) }
}

/** A cell holding [initial]. */
fun <T> StateCell(initial: T): StateCell<T> = ValueCell(initial)

/** A cell reading and writing through the given functions (e.g. a database attribute). */
fun <T> StateCell(get: () -> T, set: (T) -> Unit): StateCell<T> = DelegateCell(get, set)

fun <T> StateCell<T>.set(v: T) { value = v }
fun <T> Cell<T>.set(v: T) { (this as StateCell<T>).value = v }

fun <T> Cell<T>.readNonReactive(): T = value
@JvmName("readNonReactiveOf")
fun <T> readNonReactive(cell: Cell<T>): T = cell.value

/** State kept across renders of the same view at this call position. */
fun <T> NoriaContext.state(vararg keys: Any?, init: () -> T): StateCell<T> =
  UiTree.slot(init.javaClass, if (keys.isEmpty()) null else keys.toList()) { StateCell(init()) }
@JvmName("stateIn")
fun <T> state(context: NoriaContext, init: () -> T): StateCell<T> = context.state(init = init)

/**
 * Derived value. The host recomputes it when what it read changes; with no read tracking here it is
 * simply computed on every render, which always gives the current value.
 */
fun <T> NoriaContext.memo(vararg keys: Any?, f: NoriaContext.() -> T): T = f(this)
fun <T> memo(vararg keys: Any?, f: NoriaContext.() -> T): T = f(UiScope)
fun <T> NoriaContext.memo(f: NoriaContext.() -> T): T = f(this)
fun <T> memo(f: NoriaContext.() -> T): T = f(UiScope)

/** The one context object: every scope interface is implemented by it, so casts between scopes work. */
object UiScope : NoriaContext, ClosureContext,
  androidx.compose.foundation.layout.RowScope, androidx.compose.foundation.layout.ColumnScope,
  androidx.compose.foundation.layout.BoxScope, noria.ui.components.FocusTargetScope,
  noria.ui.events.HandlerScope,
  androidx.compose.ui.layout.MeasureScope, androidx.compose.ui.layout.Placeable.PlacementScope,
  androidx.compose.ui.graphics.drawscope.DrawScope {
  private val actionContextLocal = ThreadLocal<ActionContext?>()
  private val defaultActionContext: ActionContext = ActionContext()

  /** Action context given to handlers; set by the host around a render or an event. */
  val currentActionContext: ActionContext get() = actionContextLocal.get() ?: defaultActionContext
  override val actionContext: ActionContext get() = currentActionContext

  fun <T> withActionContext(ctx: ActionContext, block: () -> T): T {
    val saved = actionContextLocal.get()
    actionContextLocal.set(ctx)
    try { return block() } finally { actionContextLocal.set(saved) }
  }
}
