/*
 * Supplies the initial split state, which divides space between the two panes by ratio.
 */
package fleet.git.frontend

import noria.ui.components.split.SplitState
import noria.ui.components.split.StretchPolicy

internal object GitLogSplitStateFactory : Function0<SplitState> {
  override fun invoke(): SplitState = SplitState.fromPolicy(policy = StretchPolicy.Ratio())
}
