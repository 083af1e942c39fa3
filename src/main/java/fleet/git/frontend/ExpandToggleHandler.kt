/*
 * A click handler that stores the negation of the captured expandList in the state cell and
 * ignores the scope.
 */
package fleet.git.frontend

import noria.StateCell
import noria.set
import noria.ui.events.HandlerScope

internal class ExpandToggleHandler(private val expandListState: StateCell<Boolean>, private val expandList: Boolean): (HandlerScope) -> Unit {
  override fun invoke(scope: HandlerScope) {
    expandListState.set(!expandList)
  }
}
