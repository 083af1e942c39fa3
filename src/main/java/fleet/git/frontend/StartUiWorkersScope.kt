/*
 * Launches four worker calls as concurrent child coroutines of the receiver scope, with no
 * ordering between them.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private suspend fun CoroutineScope.startUiWorkersScope(pluginScope: PluginScope) {
  launch {
    startRegisterHeaderWidget(pluginScope)
  }
  launch {
    startCreateUi()
  }
  launch {
    createSyncLists()
  }
  launch {
    updateCommitMessage()
  }
}
