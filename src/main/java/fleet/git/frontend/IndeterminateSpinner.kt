/*
 * Draws an indeterminate progress indicator with a 4.dp argument, usable as a composable lambda.
 */
package fleet.git.frontend

import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.IndeterminateProgress

import noria.NoriaContext

internal object IndeterminateSpinner : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.IndeterminateProgress(4.dp)
  }
}
