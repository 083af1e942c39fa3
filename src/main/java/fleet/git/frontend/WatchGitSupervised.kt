/*
 * Runs processCommandQueues and autoFetch concurrently with one plugin scope, returning only after
 * both children complete.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

internal suspend fun watchGitSupervised(pluginScope: PluginScope) {
  // Under supervisorScope, a failure in either child does not cancel its sibling.
  supervisorScope {
    launch { processCommandQueues(pluginScope) }
    launch { autoFetch(pluginScope) }
  }
}
