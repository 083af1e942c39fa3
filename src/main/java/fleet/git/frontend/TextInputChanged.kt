/*
 * Text-change handler that ignores the typed value and clears both failure states: the source flag
 * becomes false and the location message becomes null.
 */
package fleet.git.frontend

import noria.StateCell
import noria.ui.events.HandlerScope

internal class TextInputChanged(private val sourceFailureState: StateCell<Boolean>, private val locationFailureState: StateCell<String?>) : (HandlerScope, String) -> Unit {
  override fun invoke(handlerScope: HandlerScope, it: String) {
    sourceFailureState.update(ClearSourceFailure)
    locationFailureState.update(ClearLocationFailure)
  }
}
