/*
 * Supplies the branch header button's popup body. When the widget has popup items, they appear in
 * a column padded 4 dp from the top. Otherwise nothing is drawn.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import noria.NoriaContext

internal class BranchPopupButtonContent(private val widget: GitHeaderWidget) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    if (widget.popupItems.isNotEmpty()) {
      context.Column(modifier = Modifier.padding(top = 4.dp), content = BranchPopupMenuColumn(widget))
    }
  }
}
