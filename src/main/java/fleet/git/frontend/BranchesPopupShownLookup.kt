/*
 * Answers whether the branch popup is shown for a window. It looks up, through the thread-bound
 * database context, the selector entity whose window property equals that window, then reads its
 * shown flag.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.frontend.layout.WindowEntity
import noria.ReadScope

internal class BranchesPopupShownLookup(private val window: WindowEntity) : (ReadScope) -> Boolean {
  override fun invoke(scope: ReadScope): Boolean {
    // At most one selector entity may point to a window; more than one is an error.
    var single: Any? = null
    var found = false
    for (element in lookupImpl(DbContext.threadBound.impl, BranchSelectorWindowProperty, window, GitBranchSelectorEntity::class)) {
      if (found) {
        // The message names the first and second matches plus the searched property and window.
        throw IllegalArgumentException(
          "Collection contains more than one matching element: $single, $element " +
            " searched prop $BranchSelectorWindowProperty and value $window"
        )
      }
      single = element
      found = true
    }
    // With no matching entity, the safe call yields null and the result is false.
    return (single as GitBranchSelectorEntity?)?.shown ?: false
  }
}
