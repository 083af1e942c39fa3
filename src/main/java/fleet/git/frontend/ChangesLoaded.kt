/*
 * Change-scope action that stores the computed commit deltas on a GitRevisionChanges entity and
 * marks it loaded.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

internal class ChangesLoaded(
  private val changes: GitRevisionChanges,
  private val commitDeltas: List<GitCommitDelta>,
) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    with(change) {
      changes.changes = commitDeltas
      changes.loaded = true
    }
  }
}
