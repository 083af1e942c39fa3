/*
 * Change-scope callback that, when invoked, sets the updater's updatingStatus flag to false.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

internal class UpdatingStatusFalse(private val updater: GitStatusUpdater) : (ChangeScope) -> Unit {
  override fun invoke(scope: ChangeScope) {
    updater.updatingStatus = false
  }
}
