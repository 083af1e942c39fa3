// Stand-in for the host editor's shadow sizes.
package fleet.compose.theme.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object ShadowSize {
  val Large: Dp = 8.dp
}
