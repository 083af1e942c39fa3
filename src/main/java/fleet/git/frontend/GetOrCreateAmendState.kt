/*
 * Keeps a repository's amend state in step with the amend flag of its commit settings, inside one
 * change scope. After it runs, a state exists only when amend is on.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookupOne

internal class GetOrCreateAmendState(
  private val repository: RepositoryEntity,
  private val commitSettings: CommitSettings,
) : (ChangeScope) -> GitAmendState? {
  override fun invoke(change: ChangeScope): GitAmendState? {
    // Finds the amend state keyed to this repository, if there is one.
    val amendState = lookupOne(amendStateRepositoryProperty, repository)
    return when {
      // Returns the existing state, or a new one when there is none.
      commitSettings.amend -> amendState ?: change.new(GitAmendState::class) { InitAmendState(this@GetOrCreateAmendState.repository)(this) }
      // Amend is off but a state remains, so it is deleted to keep stale amend changes from
      // lingering, and null is returned.
      commitSettings.amend.not() && amendState != null -> {
        change.delete(amendState)
        null
      }
      else -> null
    }
  }
}
