/*
 * Wraps a two-argument function as a WindowHeaderBar whose equality and hash come from the wrapped
 * function.
 */
package fleet.git.frontend

import androidx.compose.runtime.Composable
import fleet.frontend.ui.layout.window.WindowHeaderBar
import kotlin.jvm.internal.FunctionAdapter
import noria.NoriaContext
import noria.StateCell

/**
 * Convert a function where the first argument happens to be NoriaContext
 * into an implementation of a [WindowHeaderBar].
 */
@Suppress("FunctionName")
private fun WindowHeaderBarAdapter(function: Function2<NoriaContext, StateCell<Boolean>, Unit>): WindowHeaderBar =
  object : WindowHeaderBar, FunctionAdapter {
    @Composable
    override fun NoriaContext.render(shownState: StateCell<Boolean>) {
      function(this, shownState)
    }

    override fun getFunctionDelegate(): Function<*> = function

    // Two adapters are equal when they wrap equal functions, so wrapping the same function twice
    // gives equal header bars.
    override fun equals(other: Any?): Boolean =
      other is WindowHeaderBar && other is FunctionAdapter && this.functionDelegate == other.functionDelegate

    // Hashing the delegate keeps hashCode consistent with equals.
    override fun hashCode(): Int = functionDelegate.hashCode()
  }
