/*
 * Returns the same SplitState instance, captured at construction, on every call.
 */
package fleet.git.frontend

import noria.ui.components.split.SplitState

private class SplitStateProvider(
  private val splitState: SplitState,
) : () -> SplitState {
  override fun invoke() = splitState
}
