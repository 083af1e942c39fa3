/*
 * Database change that stores the computed amend deltas on the state and marks it loaded.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

internal class SetAmendChanges(
  private val state: GitAmendState,
  private val changes: List<GitAmendDelta>,
) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    state.changes = changes
    state.isLoaded = true
  }
}
