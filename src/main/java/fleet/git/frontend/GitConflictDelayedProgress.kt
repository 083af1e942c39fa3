/*
 * When invoked with a Noria context, draws a two-dp indeterminate progress indicator inside its
 * own runtime scope.
 */
package fleet.git.frontend

import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.IndeterminateProgress
import noria.NoriaContext
import noria.impl.Runtime.enterScope

private object GitConflictDelayedProgress : (NoriaContext) -> Unit {
  override fun invoke(scope: NoriaContext): Unit = enterScope(scope, 162) { scope.IndeterminateProgress(2.dp) }
}
