package fleet.git.frontend

/**
 * Yields the failure message, or null when locationResult succeeded, clearing the error.
 */
internal class LocationErrorMessage(val locationResult: kotlin.Result<String>): (String?) -> String? {
  override fun invoke(it: String?): String? {
    return locationResult.exceptionOrNull()?.message
  }
}
