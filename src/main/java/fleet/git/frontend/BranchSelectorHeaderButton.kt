/*
 * Builds the branch header button by passing headerPopupButton the popup content, the widget's
 * tooltip and the row body, each made from the same widget.
 */
package fleet.git.frontend

import fleet.frontend.ui.layout.window.headerPopupButton
import noria.NoriaContext

internal class BranchSelectorHeaderButton(
  private val widget: GitHeaderWidget,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.headerPopupButton(
      BranchPopupButtonContent(widget),
      widget.tooltip,
      content = BranchPopupButtonBody(widget)
    )
  }
}
