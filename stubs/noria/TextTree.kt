// Stand-in for the host editor's UI renderer: builds a text tree of visible elements with their handlers.
package noria

class UiNode(val kind: String, var text: String, val children: MutableList<UiNode> = mutableListOf()) {
  var onClick: (() -> Unit)? = null
  var onToggle: (() -> Unit)? = null
  var onType: ((String) -> Unit)? = null
  var onSelect: (() -> Unit)? = null
  var enabled: Boolean = true
  // Context of the actions run with focus in this node (what was current when it was drawn).
  var actionContext: noria.model.ActionContext? = null

  // Extra named handlers (context menu entries, hover, ...), shown after the node's text.
  val actions: MutableMap<String, () -> Unit> = linkedMapOf()

  fun dump(indent: String = "", out: StringBuilder = StringBuilder()): StringBuilder {
    out.append(indent).append(kind)
    if (text.isNotEmpty()) out.append(": ").append(text)
    if (!enabled) out.append(" (disabled)")
    if (actions.isNotEmpty()) out.append(" {").append(actions.keys.joinToString(", ")).append("}")
    out.append('\n')
    children.forEach { it.dump("$indent  ", out) }
    return out
  }

  /** Depth-first list of this node and all nodes below it. */
  fun flatten(): List<UiNode> = listOf(this) + children.flatMap { it.flatten() }

  override fun toString(): String = dump().toString()
}

/**
 * Rendering: `UiTree.render(key) { UiScope.view() }` runs a composable (UiScope is the NoriaContext) and
 * returns the root node. With the same [key], state/remember/effects are kept between renders. Handlers
 * stored on nodes run later with the action context that was current at render
 * (`UiScope.withActionContext(ctx) { render }`).
 */
object UiTree {
  // One frame per open node or noria scope; `path` keys remembered values across renders.
  private class Frame(val node: UiNode?, val path: String) {
    var childCount = 0
    var slotCount = 0
    val scopeCounts = HashMap<Any?, Int>()
  }

  // Values kept by state/memo/remember, per render key.
  class Slots { internal val map = HashMap<String, Pair<Any?, Any?>>() }

  private class Render(val slots: Slots) {
    val frames = ArrayList<Frame>()
    val pending = ArrayList<(UiNode) -> Unit>()
  }

  /** A launched effect kept in a slot; cancelled when replaced or forgotten. */
  class Effect(val job: kotlinx.coroutines.Job) {
    init { launched.incrementAndGet() }

    companion object {
      /** How many effects were launched so far. */
      val launched = java.util.concurrent.atomic.AtomicInteger()
    }
  }

  /** Scope that effects (LaunchedEffect, launchOnce) run in; the host may replace it. */
  @Volatile var effectScope: kotlinx.coroutines.CoroutineScope =
    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Default)

  private val current = ThreadLocal<Render?>()
  private val slotsByKey = HashMap<Any, Slots>()

  /** Forgets every remembered value: a new session starts (its effects ended with the last plug-in scope). */
  fun reset() {
    synchronized(slotsByKey) { slotsByKey.clear() }
  }

  val currentNode: UiNode? get() = current.get()?.frames?.lastOrNull { it.node != null }?.node

  /** Applies [apply] to the next node created in this render (used by modifiers with handlers). */
  fun pendingFor(apply: (UiNode) -> Unit) {
    current.get()?.pending?.add(apply)
  }

  fun node(kind: String, text: String = "", content: () -> Unit = {}): UiNode {
    val n = UiNode(kind, text)
    val r = current.get() ?: run { content(); return n }
    n.actionContext = UiScope.currentActionContext
    if (r.pending.isNotEmpty()) { val fs = r.pending.toList(); r.pending.clear(); fs.forEach { it(n) } }
    val parent = r.frames.last()
    currentNode?.children?.add(n)
    r.frames.add(Frame(n, parent.path + "/" + parent.childCount++))
    try { content() } finally { r.frames.removeAt(r.frames.size - 1) }
    return n
  }

  /** Opens a keyed scope (no node) so values remembered inside it are kept apart. */
  fun enterScope(key: Any?) {
    val r = current.get() ?: return
    val parent = r.frames.last()
    val n = parent.scopeCounts.merge(key, 1, Int::plus)!!
    r.frames.add(Frame(null, parent.path + "/s" + key + "#" + n))
  }

  fun exitScope() {
    val r = current.get() ?: return
    if (r.frames.size > 1 && r.frames.last().node == null) r.frames.removeAt(r.frames.size - 1)
  }

  fun <T> scope(key: Any?, block: () -> T): T {
    enterScope(key)
    try { return block() } finally { exitScope() }
  }

  /**
   * Remembered value at this call position: [tag] tells call sites apart (e.g. the init lambda's class),
   * [keys] recompute it when they change. Outside a render nothing is kept.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T> slot(tag: Any?, keys: List<Any?>?, init: () -> T): T {
    val r = current.get() ?: return init()
    val f = r.frames.last()
    val path = f.path + "#" + f.slotCount++
    val old = r.slots.map[path]
    if (old != null && old.first == tag && (keys == null || (old.second as Pair<*, *>).first == keys)) {
      return (old.second as Pair<*, *>).second as T
    }
    ((old?.second as? Pair<*, *>)?.second as? Effect)?.job?.cancel()
    val v = init()
    r.slots.map[path] = tag to (keys to v)
    return v
  }

  /**
   * Renders [block] under a new root node. With a [key], remembered values (state, memo, remember) are
   * kept between renders with the same key; without one they start fresh.
   */
  fun <T> render(key: Any? = null, block: () -> T): Pair<UiNode, T> {
    val slots = if (key == null) Slots() else synchronized(slotsByKey) { slotsByKey.getOrPut(key) { Slots() } }
    val saved = current.get()
    val root = UiNode("root", "")
    val r = Render(slots)
    r.frames.add(Frame(root, ""))
    current.set(r)
    try {
      return root to block()
    } finally {
      current.set(saved)
    }
  }

  /** Drops remembered values of a render key (e.g. when its view closes). */
  fun forget(key: Any) {
    val slots = synchronized(slotsByKey) { slotsByKey.remove(key) } ?: return
    slots.map.values.forEach { ((it.second as? Pair<*, *>)?.second as? Effect)?.job?.cancel() }
  }
}
