/*
 * State updater that ignores the current flag and always returns false.
 */
package fleet.git.frontend

internal object ClearSourceFailure : (Boolean) -> Boolean {
  override fun invoke(current: Boolean): Boolean {
    return false
  }
}
