/*
 * Sets up a newly created branch selector, binding it to the given window and marking it shown.
 */
package fleet.git.frontend

import fleet.frontend.layout.WindowEntity

internal class ShowBranchesNewSelector(private val window: WindowEntity) : Function1<GitBranchSelectorEntity, Unit> {
  override fun invoke(selector: GitBranchSelectorEntity) {
    selector.window = window
    selector.shown = true
  }
}
