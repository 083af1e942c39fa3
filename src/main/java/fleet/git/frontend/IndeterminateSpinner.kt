package fleet.git.frontend

import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.IndeterminateProgress

import noria.NoriaContext

/**
 * Small indeterminate spinner, 4 dp, with no progress value.
 */
internal object IndeterminateSpinner : (NoriaContext) -> Unit {
  override fun invoke(p1: NoriaContext) {
    p1.IndeterminateProgress(4.dp)
  }
}
