/*
 * Builds the menu entries and the compare action offered for a commit of the log. Checkout goes
 * through the repository's command queue with `repository.submit`, while each reset mode runs `git
 * reset` directly under withGitOrNotification. Both kinds of entry are disabled while the
 * repository is locked. The compare action reads the repository, the comparison side and the
 * window from the action context, then opens a directory diff in a saga tied to the repository and
 * the window.
 */
package fleet.git.frontend

import fleet.compose.theme.components.MenuItem
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.navigate
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.util.UID
import kotlinx.coroutines.launch
import noria.model.ActionBuilder
import noria.model.Presenter

/** Checks the commit out (detached HEAD); null while HEAD is already there. */
internal fun checkoutAction(commit: GitCommitEntity, pluginScope: PluginScope): MenuItem? {
  val repository = commit.repository
  // The item is hidden only when HEAD is detached at this very commit; a branch pointing at the
  // same commit still gets it, since checking out the bare commit detaches HEAD.
  if (repository.head.commit()?.id == commit.id && repository.head !is GitBranchEntity) return null
  return MenuItem.Action(
    title = "Checkout",
    enabled = !repository.locked,
    action = {
      pluginScope.launch { repository.submit(GitCommand.Checkout(UID.random(), commit.id.oid, null)) }
    })
}

/** Moves the current branch to the commit with `git reset --soft/--mixed/--hard`; null where the list does not allow it. */
internal fun resetActions(commit: GitCommitEntity, pluginScope: PluginScope, resettable: Boolean): MenuItem? {
  if (!resettable) return null
  val repository = commit.repository
  // Each pair is the submenu title and the flag passed to `git reset`.
  val modes = listOf("Soft" to "--soft", "Mixed" to "--mixed", "Hard" to "--hard")
  return MenuItem.Group(
    name = "Reset Current Branch to Here",
    subMenu = modes.map { (title, mode) ->
      MenuItem.Action(
        title = title,
        enabled = !repository.locked,
        action = {
          pluginScope.launch {
            // throwIfNonZero turns a failed reset into an exception, so the failure reaches
            // withGitOrNotification instead of being silently returned.
            withGitOrNotification(repository, "reset to ${commit.short}") { git ->
              git.exec("reset", listOf(mode, commit.id.oid), repository.worktree).throwIfNonZero()
            }
          }
        })
    })
}

/**
 * Opens the directory diff from the commit of the comparison side to the commit of the current
 * branch.
 */
internal object OpenCompareWithCurrentBranchAction : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
    val repositoryEffect = builder.required(GitDataKeys.repositoryEntityKey)
    val comparisonSide = builder.required(GitDataKeys.comparisonSide)
    val windowEffect = builder.required(FleetDataKeys.window)
    return builder.callback {
      val repository = getValue(repositoryEffect)
      val side = getValue(comparisonSide)
      val window = getValue(windowEffect)
      val branch = repository.head as? GitBranchEntity
      val head = repository.head.commit()
      // On a detached HEAD, or in a repository with no commit yet, the callback does nothing.
      if (branch != null && head != null) {
        coroutineScope.saga(repository, window) {
          navigate(
            gitDirectoryDiffTypeId,
            GitDirectoryDiffLocation(
              directory = repository.worktree,
              target = GitDiffTarget.Range(side.target, head.id),
              fromTitle = side.title,
              toTitle = branch.presentable(),
            ),
            ShowOpts(window = window)
          )
        }
      }
    }
  }
}
