/*
 * Update function that replaces any current value with newFocusKey; a null key throws.
 */
package fleet.git.frontend

internal class NewFocusKeyProvider(
  private val newFocusKey: Int?,
) : (Int) -> Int {
  override fun invoke(it: Int): Int {
    return newFocusKey!!
  }
}
