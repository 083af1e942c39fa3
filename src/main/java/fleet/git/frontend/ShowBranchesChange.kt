/*
 * Runs as a change on the database: it looks up the selectors whose BranchSelectorWindowProperty
 * equals the window, then marks the single match shown or creates a new selector through
 * ShowBranchesNewSelector.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl

import fleet.frontend.layout.WindowEntity

// Shows the window's branch selector, creating it if it doesn't exist yet
internal class ShowBranchesChange(private val window: WindowEntity) : Function1<ChangeScope, Unit> {
  override fun invoke(changeScope: ChangeScope) {
    val lookup = lookupImpl(
      DbContext.threadBound.impl,
      BranchSelectorWindowProperty, window,
      GitBranchSelectorEntity::class
    )
    val selector: GitBranchSelectorEntity?

    val iterator = lookup.iterator()
    // At most one selector per window is expected; a second match throws IllegalArgumentException
    // naming both entities, so the change fails instead of picking one.
    when {
      !iterator.hasNext() -> {
        selector = null
      }

      else -> {
        val first = iterator.next()
        if (iterator.hasNext()) {
          throw IllegalArgumentException(
            "Collection contains more than one matching element: " +
            "$first, ${iterator.next()}  searched prop $BranchSelectorWindowProperty and value $window")
        }
        else selector = first
      }
    }

    if (selector != null) selector.shown = true
    else changeScope.new(GitBranchSelectorEntity::class) { ShowBranchesNewSelector(this@ShowBranchesChange.window).invoke(this) }
  }
}
