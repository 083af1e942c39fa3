/*
 * A zero-argument supplier that always returns true, for any () -> Boolean default.
 */
package fleet.git.frontend

internal object ExpandListStateDefault : () -> Boolean {
  override fun invoke(): Boolean {
    return true
  }
}
