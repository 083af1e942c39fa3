/*
 * Renders the face of the branch header button as one row of vertically centred children, filled
 * by BranchPopupRowContent built from the same widget and colors.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Colors
import noria.NoriaContext

internal class BranchPopupButtonBody(private val widget: GitHeaderWidget) : (NoriaContext, Colors) -> Unit {
  override fun invoke(context: NoriaContext, colors: Colors) {
// The 300 dp cap stops long branch titles from widening the header, and the row content then trims
// them.
context.Row(
  modifier = Modifier.widthIn(max = 300.dp),
  verticalAlignment = Alignment.CenterVertically,
  content = BranchPopupRowContent(widget, colors)
)
  }
}
