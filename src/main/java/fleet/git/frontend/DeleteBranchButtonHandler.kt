/*
 * Handles a button click on a notification by starting a saga in the plugin scope that recreates a
 * branch through CreateBranchAction.
 */
package fleet.git.frontend

import fleet.frontend.notifications.NotificationEntity
import fleet.git.protocol.VcsBranch
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga

import noria.ui.events.HandlerScope

private class DeleteBranchButtonHandler(
  private val pluginScope: PluginScope,
  private val repository: RepositoryEntity,
  private val branch: VcsBranch,
) : Function2<HandlerScope, NotificationEntity, Unit> {
  /**
   * Neither the handler scope nor the notification is read. The branch given to the constructor
   * supplies both the name and the commit.
   */
  override fun invoke(handler: HandlerScope, notification: NotificationEntity) {
    // Recreates the deleted branch at the commit it pointed to.
    pluginScope.saga(repository) {
      // Here this is the saga's coroutine scope, passed on as the action's argument.
      CreateBranchAction(repository, branch).invoke(this)
    }
  }
}
