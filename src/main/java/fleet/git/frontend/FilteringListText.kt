/*
 * Adapts a plain item-to-text function to a read-scope signature, ignoring the scope.
 */
package fleet.git.frontend

import noria.ReadScope

private class FilteringListText(private val textFn: (Any?) -> String?)
: (ReadScope, Any?) -> String? {
  override fun invoke(readScope: ReadScope, it: Any?): String? {
    return textFn(it)
  }
}
