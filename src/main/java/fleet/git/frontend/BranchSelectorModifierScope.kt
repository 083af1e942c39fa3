/*
 * Wraps the header button in a modifier. For a GitBranchesWidget, it attaches test data linking
 * the header focus key to the current focus node; any other widget gets a plain Modifier.
 */
package fleet.git.frontend

import androidx.compose.ui.Modifier
import fleet.compose.theme.testData
import noria.NoriaContext
import noria.ui.core.focusNode
import noria.ui.withModifier

internal class BranchSelectorModifierScope(
  private val widget: GitHeaderWidget,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.withModifier(
      if (widget is GitBranchesWidget) Modifier.testData(GitWindowHeaderTestKeys.headerFocus, context.focusNode) else Modifier,
      BranchSelectorHeaderButton(widget)
    )
  }
}
