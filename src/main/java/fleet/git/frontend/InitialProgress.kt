/*
 * Supplies an empty string as the starting clone progress text.
 */
package fleet.git.frontend

internal object InitialProgress : () -> String {
  override fun invoke(): String {
    return ""
  }
}
