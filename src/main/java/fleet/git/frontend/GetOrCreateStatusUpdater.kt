/*
 * Returns the repository's status updater and creates one inside the change scope when the lookup
 * finds none, so repeated calls reuse the same updater.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookupOne

internal class GetOrCreateStatusUpdater(private val repository: RepositoryEntity) : (ChangeScope) -> GitStatusUpdater {
  override fun invoke(change: ChangeScope): GitStatusUpdater {
    val updaters = lookupOne(updaterRepositoryProperty, repository)
    return if (updaters != null) {
      updaters
    }
    else {
      // New updaters start in the updating state with a fresh message channel.
      change.new(GitStatusUpdater::class) { NewStatusUpdaterInit(this@GetOrCreateStatusUpdater.repository)(this) }
    }
  }
}
