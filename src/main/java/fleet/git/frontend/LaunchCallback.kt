package fleet.git.frontend

import fleet.git.protocol.VcsBranch
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.PerformScope

// Runs the callback for the given repository and branch in the plugin's coroutine scope.
internal fun launchCallback(
  scope: PluginScope,
  callback: BranchCallback,
  currentRepository: RepositoryEntity,
  currentBranch: VcsBranch
): (s: PerformScope) -> Unit = { s ->
  scope.launch { callback(s, currentRepository, currentBranch) }
}
