/*
 * Inline content renderer that draws a fixed 12dp horizontal spacer and ignores the string it is
 * given.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import noria.NoriaContext

object SpacerContent : (NoriaContext, String) -> Unit {
  override fun invoke(scope: NoriaContext, it: String) {
    with(scope) {
      Spacer(modifier = Modifier.width(12.dp))
    }
  }
}
