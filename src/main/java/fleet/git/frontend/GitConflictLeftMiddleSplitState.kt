/*
 * Supplies a fresh split state built from a fixed stretch ratio of 0.5/1.5, about 0.333.
 */
package fleet.git.frontend

import noria.ui.components.split.SplitState
import noria.ui.components.split.StretchPolicy

private object GitConflictLeftMiddleSplitState : () -> SplitState {
  override fun invoke(): SplitState = SplitState.fromPolicy(StretchPolicy.Ratio(0.5f / 1.5f))
}
