/*
 * A visibility predicate that accepts every change, returning true for both visible and hidden.
 */
package fleet.git.frontend

private class VisibilityChangeAccepted : (Boolean) -> Boolean {
  override fun invoke(visible: Boolean): Boolean {
    return true
  }
}
