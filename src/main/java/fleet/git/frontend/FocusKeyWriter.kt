package fleet.git.frontend

import noria.ClosureContext
import noria.StateCell

/**
 * Stores a new focus key; passing null throws inside the update.
 */
internal class FocusKeyWriter(
  private val focused: StateCell<Int>,
) : (ClosureContext<Unit>, Int?) -> Unit {
  override fun invoke(scope: ClosureContext<Unit>, newFocusKey: Int?) {
    focused.update(NewFocusKeyProvider(newFocusKey = newFocusKey))
  }
}
