package fleet.git.frontend

/**
 * Null means the location currently has no validation error.
 */
private object InitialLocationFailure : () -> String? {
  override fun invoke(): String? {
    return null
  }
}
