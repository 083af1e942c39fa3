/*
 * Lays out the widget's popup items as a Menu inside the popup column, capped at 400 dp tall so a
 * long branch list cannot grow past that height.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Menu

internal class BranchPopupMenuColumn(
  private val widget: GitHeaderWidget,
) : (ColumnScope) -> Unit {
  override fun invoke(scope: ColumnScope) {
    scope.Menu(widget.popupItems, modifier = Modifier.heightIn(max = 400.dp))
  }
}
