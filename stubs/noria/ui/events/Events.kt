// Stand-in for the host editor's UI events: handler scopes carrying the action context of the element.
package noria.ui.events

import noria.UiScope
import noria.model.ActionContext

/** Receiver of event handlers. */
interface HandlerScope {
  val actionContext: ActionContext
}

/** Closes the popup that the current content is rendered in. */
val popupCloser = noria.Local<(() -> Unit)?> { null }

/**
 * Turns [f] into a node handler that later runs with the action context and popup of the place where
 * it was rendered.
 */
fun handler(f: (HandlerScope) -> Unit): () -> Unit {
  val ctx = UiScope.currentActionContext
  val closer = popupCloser.current
  return { UiScope.withActionContext(ctx) { popupCloser.provide(closer) { f(UiScope) } } }
}

fun <A> handler1(f: (HandlerScope, A) -> Unit): (A) -> Unit {
  val ctx = UiScope.currentActionContext
  val closer = popupCloser.current
  return { a -> UiScope.withActionContext(ctx) { popupCloser.provide(closer) { f(UiScope, a) } } }
}
