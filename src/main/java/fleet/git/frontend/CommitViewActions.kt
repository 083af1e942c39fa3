/*
 * Commit pane buttons that also register as context actions. Skip and abort differ only in their
 * name and the GitCommand they build. InProgressOperationAction first locks all of its
 * repositories under one fresh id. It then submits the command to each repository that has an
 * in-progress operation, and drops the id from the executor's locks of every other repository.
 * toContextAction must run before buttonHandler, because only it stores the pluginScope the button
 * launches in.
 */
package fleet.git.frontend

import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.util.UID
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.ActionContext
import noria.model.buildAction

/**
 * A button of the commit pane; the same action is offered in the pane's context.
 */
interface CommitViewAction {
  val name: String
  val enabled: Boolean

  fun toContextAction(pluginScope: PluginScope): Action

  fun buttonHandler(actionContext: ActionContext)
}

/**
 * Runs one git command per repository for its in-progress operation, while no repository is locked.
 */
internal abstract class InProgressOperationAction(
  private val repositories: Collection<RepositoryEntity>,
  private val command: (UID, String) -> GitCommand,
) : CommitViewAction {
  /**
   * Set only by toContextAction; while it is null, buttonHandler launches nothing.
   */
  private var pluginScope: PluginScope? = null

  override val enabled: Boolean
    get() = repositories.none { it.locked }

  override fun toContextAction(pluginScope: PluginScope): Action {
    this.pluginScope = pluginScope
    // The id comes from the lowercased name, e.g. "Skip" gives "git.skip".
    return buildAction("git.${name.lowercase()}", name) {
      dynamic {
        // Evaluated inside the dynamic block, so the action is hidden whenever any repository is
        // locked at that moment.
        setHidden(!this@InProgressOperationAction.enabled)
        callback { coroutineScope.launch { runCommand() } }
      }
    }
  }

  override fun buttonHandler(actionContext: ActionContext) {
    pluginScope?.launch { runCommand() }
  }

  private suspend fun runCommand() {
    val id = UID.random()
    // When tryLock returns false, no repository gets a command and no lock entry is touched.
    if (!tryLock(repositories, id)) return
    repositories.forEach { repository ->
      val cli = repository.inProgressOperation?.cli
      // Both command and lock removal use the same id; repositories with no in-progress operation
      // get no command and only have the id removed from their executor's locks.
      if (cli != null) submitNoLock(repository, command(id, cli))
      else change { executorOf(repository).let { it.locks = it.locks.remove(id) } }
    }
  }
}

internal class SkipAction(repositories: Collection<RepositoryEntity>) :
  InProgressOperationAction(repositories, { id, cli -> GitCommand.Skip(id, cli) }) {
  override val name: String = "Skip"
}

internal class AbortAction(repositories: Collection<RepositoryEntity>) :
  InProgressOperationAction(repositories, { id, cli -> GitCommand.Abort(id, cli) }) {
  override val name: String = "Abort"
}
