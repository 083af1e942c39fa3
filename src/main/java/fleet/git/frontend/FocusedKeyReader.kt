package fleet.git.frontend

import noria.ReadScope
import noria.StateCell

/**
 * Reads the current focus key from the focused cell through the given read scope.
 */
internal class FocusedKeyReader(
  private val focused: StateCell<Int>,
) : (ReadScope) -> Int? {
  override fun invoke(scope: ReadScope): Int? {
    return scope.read(focused)
  }
}
