// Stand-in for the host editor's UI runtime internals: scopes that keep remembered values apart.
package noria.impl

import noria.NoriaContext
import noria.UiTree

object Runtime {
  fun enterScope(context: NoriaContext, id: Int) = UiTree.enterScope(id)
  fun exitScope(context: NoriaContext) = UiTree.exitScope()
  fun <T> enterScope(context: NoriaContext, id: Int, block: () -> T): T = UiTree.scope(id, block)

  /** Closures are not cached here: the function is returned as is. */
  fun <T> closure(keys: Array<*>, f: T): T = f
}

/** Keyed scopes opened by hand. */
object ScopeState

fun ScopeState.enterScope(key: Any?) = UiTree.enterScope(key)
fun ScopeState.exitScope() = UiTree.exitScope()
