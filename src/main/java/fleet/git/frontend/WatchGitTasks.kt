package fleet.git.frontend

import fleet.kernel.plugins.PluginScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each task runs in its own child coroutine of the receiver scope, so they run concurrently and
 * this call returns without waiting for any of them; cancelling the scope stops all of them.
 */
suspend fun CoroutineScope.watchGitTasks(pluginScope: PluginScope) {
  launch { watchGitTask1() }

  launch { watchGitTask2(pluginScope) }

  launch { watchGitTask3() }

  launch { watchGitTask4() }

  launch { watchGitTask5() }

  launch { watchGitTask6() }

  launch { watchGitTask7() }

  launch { updateDocumentHeadContent() }

  launch { loadStagedFilesContent() }

  launch { watchGitTask10(pluginScope) }

  launch { watchGitTask11(pluginScope) }

  launch { watchGitTask12() }

  launch { watchGitTask13() }

  launch { watchGitTask14(pluginScope) }

  launch { watchGitTask15(pluginScope) }

  launch { watchGitTask16() }

  launch { watchGitTask17() }
}
