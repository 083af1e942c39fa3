/*
 * Supplies a fresh split state built from a fixed stretch ratio of 0.5 on each call.
 */
package fleet.git.frontend

import noria.ui.components.split.SplitState
import noria.ui.components.split.StretchPolicy

private object GitConflictMiddleRightSplitState : () -> SplitState {
  override fun invoke(): SplitState = SplitState.fromPolicy(StretchPolicy.Ratio(0.5f))
}
