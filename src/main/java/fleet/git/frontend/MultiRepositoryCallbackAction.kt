/*
 * Turns a suspending callback over a fixed repository set into a perform action that launches it
 * in the plugin scope without waiting for it.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.LookupScope
import noria.model.PerformScope

fun multiRepositoryCallbackAction(
  scope: PluginScope,
  callback: suspend (LookupScope, Collection<RepositoryEntity>) -> Unit,
  repositories: Set<RepositoryEntity>
): (PerformScope) -> Unit {
  return { performScope ->
    scope.launch {
      callback(performScope, repositories)
    }
  }
}
