/*
 * Starts the source failure flag as false, so it does not block the Clone button.
 */
package fleet.git.frontend

internal object InitialSourceFailure : () -> Boolean {
  override fun invoke(): Boolean {
    return false
  }
}
