// Stand-in for the host editor's UI toolkit modifiers: a plain chain; only handler-carrying elements matter.
package androidx.compose.ui

import noria.NoriaContext
import noria.UiNode
import noria.UiScope
import noria.UiTree
import noria.model.ActionContext

interface Modifier {
  val elements: List<Element> get() = emptyList()

  infix fun then(other: Modifier): Modifier =
    if (other.elements.isEmpty()) this else if (elements.isEmpty()) other else Chain(elements + other.elements)

  /** One element of the chain. [apply] runs when the modified element is created. */
  interface Element : Modifier {
    override val elements: List<Element> get() = listOf(this)
    /** Attaches handlers to the node of the modified element. */
    fun applyTo(node: UiNode) {}
    /** Wraps the content of the modified element (e.g. focus data for handlers inside). */
    fun <T> around(block: () -> T): T = block()
    /** Whether the element needs a node of its own when the modified element makes none. */
    val needsNode: Boolean get() = false
  }

  private class Chain(override val elements: List<Element>) : Modifier

  companion object : Modifier {
    override fun toString() = "Modifier"
  }
}

/** Element holding any value (test data, focus requesters, ...) without effect on the text tree. */
class DataModifier(val key: Any?, val value: Any?) : Modifier.Element

fun Modifier.noriaComposed(factory: Modifier.(NoriaContext) -> Modifier): Modifier = then(Modifier.factory(UiScope))

/** Gives the modifier's handlers to [node] (used by elements that create their own node). */
fun Modifier.applyTo(node: UiNode) = elements.forEach { it.applyTo(node) }

/** Runs [content] inside the modifier's wrappers (focus data, context actions). */
fun <T> Modifier.around(content: () -> T): T =
  elements.foldRight(content) { e, inner -> { e.around(inner) } }()

/**
 * For layouts that draw nothing themselves: when the modifier carries handlers, a node of [kind] holds
 * them and the content; otherwise the content is run as is.
 */
fun Modifier.wrap(kind: String, content: () -> Unit) {
  if (elements.any { it.needsNode }) UiTree.node(kind) { around { UiTree.currentNode?.let { applyTo(it) }; content() } }
  else around(content)
}

/** Handler element: click. */
class ClickModifier(val label: String, val onClick: (ActionContext) -> Unit) : Modifier.Element {
  override val needsNode get() = true
  override fun applyTo(node: UiNode) {
    val ctx = UiScope.currentActionContext
    if (node.onClick == null) node.onClick = { onClick(ctx) } else node.actions[label] = { onClick(ctx) }
  }
}

/** Handler element: named extra actions (context menu items, hover). */
class ActionsModifier(val actions: () -> List<Pair<String, () -> Unit>>) : Modifier.Element {
  override val needsNode get() = true
  override fun applyTo(node: UiNode) { actions().forEach { (name, f) -> node.actions[name] = f } }
}

interface Alignment {
  interface Horizontal
  interface Vertical

  /**
   * These alignments are names only and compute no offsets, unlike in Compose.
   */
  private data class Named(val name: String) : Alignment, Horizontal, Vertical

  companion object {
    val TopStart: Alignment = Named("TopStart")
    val TopCenter: Alignment = Named("TopCenter")
    val Center: Alignment = Named("Center")
    val Top: Vertical = Named("Top")
    val CenterVertically: Vertical = Named("CenterVertically")
    val Bottom: Vertical = Named("Bottom")
    val Start: Horizontal = Named("Start")
    val CenterHorizontally: Horizontal = Named("CenterHorizontally")
    val End: Horizontal = Named("End")
  }
}
