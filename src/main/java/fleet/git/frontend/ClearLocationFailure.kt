/*
 * State updater that drops the current location failure message, always yielding null.
 */
package fleet.git.frontend

internal object ClearLocationFailure : (String?) -> String? {
  override fun invoke(current: String?): String? {
    return null
  }
}
