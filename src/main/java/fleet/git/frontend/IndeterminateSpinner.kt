package fleet.git.frontend

import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.IndeterminateProgress_lG28NQ4

import noria.NoriaContext

/**
 * Small indeterminate spinner, 4 dp, with no progress value.
 */
internal object IndeterminateSpinner : (NoriaContext) -> Unit {
  override fun invoke(p1: NoriaContext) {
    p1.IndeterminateProgress_lG28NQ4(4.dp)
  }
}
