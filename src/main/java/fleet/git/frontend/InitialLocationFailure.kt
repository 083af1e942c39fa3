/*
 * Supplies the initial location error: null, so no failure is recorded.
 */
package fleet.git.frontend

internal object InitialLocationFailure : () -> String? {
  override fun invoke(): String? {
    return null
  }
}
