/*
 * Keeps a window's branch selector entity in step with the popup's shown flag inside a change
 * scope. Showing marks the existing selector shown or creates one bound to the window, and hiding
 * deletes the selector if there is one. The lookup goes through the thread-bound database context.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.frontend.layout.WindowEntity

internal class BranchesPopupShownState(
  private val window: WindowEntity
) : (ChangeScope, Boolean) -> Unit {
  override fun invoke(scope: ChangeScope, shown: Boolean) {
    if (shown) {
      val existingModel = lookupSelector(window)
      if (existingModel != null) {
        existingModel.shown = true
      }
      else {
        // No selector exists for this window yet, so one is created already marked shown.
        scope.new(GitBranchSelectorEntity::class) {
          this.window = this@BranchesPopupShownState.window
          this.shown = true
        }
      }
    }
    else {
      val existingModel = lookupSelector(window)
      if (existingModel != null) {
        scope.delete(existingModel)
      }
    }
  }

  // Finds the selector bound to the window; more than one match is an error.
  private fun lookupSelector(window: WindowEntity): GitBranchSelectorEntity? {
    val prop = GitBranchSelectorEntity::window
    val matches = lookupImpl(DbContext.threadBound.impl, prop, window, GitBranchSelectorEntity::class) as Iterable<*>
    var single: Any? = null
    var found = false
    for (element in matches) {
      if (found) {
        throw IllegalArgumentException(
          "Collection contains more than one matching element: $single, $element  searched prop $prop and value $window")
      }
      single = element
      found = true
    }
    // Null when nothing matched; a match of any other type makes the cast throw.
    return single as GitBranchSelectorEntity?
  }
}
