/*
 * Supplies false as the initial value of the AI button's spinner state.
 */
package fleet.git.frontend

internal object SpinnerInitialValue : () -> Boolean {
  override fun invoke(): Boolean {
    return false
  }
}
