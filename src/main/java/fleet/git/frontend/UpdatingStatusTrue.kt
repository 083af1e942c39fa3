/*
 * Change-scope callback that, when invoked, sets the updater's updatingStatus flag to true.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

internal class UpdatingStatusTrue(private val updater: GitStatusUpdater) : (ChangeScope) -> Unit {
  override fun invoke(scope: ChangeScope) {
    updater.updatingStatus = true
  }
}
