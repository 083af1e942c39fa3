/*
 * Each edit of the location text clears the stored location failure. The new text itself is not
 * inspected here.
 */
package fleet.git.frontend

import noria.StateCell
import noria.ui.events.HandlerScope

internal class LocationModelChange(private val locationFailureState: StateCell<String?>) : (HandlerScope, String) -> Unit {
  override fun invoke(handlerScope: HandlerScope, newText: String) {
    locationFailureState.update{
      from: String? -> 
      null
    }
  }
}
