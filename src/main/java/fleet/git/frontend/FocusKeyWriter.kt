/*
 * Writes a new focus key into the focused cell by updating it with NewFocusKeyProvider, which
 * ignores the old value.
 */
package fleet.git.frontend

import noria.ClosureContext
import noria.StateCell

internal class FocusKeyWriter(
  private val focused: StateCell<Int>,
) : (ClosureContext, Int?) -> Unit {
  override fun invoke(scope: ClosureContext, newFocusKey: Int?) {
    focused.update(NewFocusKeyProvider(newFocusKey = newFocusKey))
  }
}
