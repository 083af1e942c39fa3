/*
 * Binds a branch selector entity to the given window and marks it shown, the pair
 * BranchesPopupShownLookup later reads.
 */
package fleet.git.frontend

import fleet.frontend.layout.WindowEntity

internal class BranchesPopupShownInit(private val window: WindowEntity) : (GitBranchSelectorEntity) -> Unit {
  override fun invoke(entity: GitBranchSelectorEntity) {
entity.window = window
entity.shown = true
  }
}
