/*
 * Builds context-menu items for a git ref: compare with the current branch, diff against the
 * working tree, and start a new branch from the ref. Each item is disabled while the repository is
 * locked. On click, each item puts the repository and either a comparison side or a branch start
 * into the action context, then dispatches a registered action id or opens a goto panel.
 */
package fleet.git.frontend

import fleet.compose.theme.components.MenuItem
import fleet.frontend.ui.gotoPanel.performGotoPanelAction
import fleet.frontend.ui.triggers.GitActionId
import fleet.git.protocol.Oid
import fleet.kernel.plugins.PluginScope
import noria.model.performAction

fun compareWithCurrentBranchAction(
  repository: RepositoryEntity,
  compareTitle: String,
  compareTarget: Oid,
): MenuItem? {
  // When HEAD is not a GitBranchEntity no item is built, so callers must handle a null result.
  val currentBranch = repository.head as? GitBranchEntity ?: return null
  val destinationBranch = currentBranch.presentable()
  return MenuItem.Action(
    title = "Compare with '${destinationBranch}'",
    enabled = !repository.locked,
    action = { context ->
      performAction(context.put(GitDataKeys.repositoryEntityKey, repository)
                      .put(GitDataKeys.comparisonSide, GitComparisonSide(compareTitle, compareTarget)),
                    GitActionId.GitCompareWithCurrentBranch.id)
    }
  )
}

fun showDiffWithWorkingTreeAction(repository: RepositoryEntity, compareTitle: String, compareTarget: Oid): MenuItem {
  return MenuItem.Action(
    title = "Show Diff with Working Tree",
    enabled = !repository.locked,
    action = { context ->
      performAction(context.put(GitDataKeys.repositoryEntityKey, repository)
                      .put(GitDataKeys.comparisonSide, GitComparisonSide(compareTitle, compareTarget)),
                    GitActionId.GitCompareWithWorkingCopy.id)
    })
}

/**
 * Unlike the compare items, this opens the goto panel of the new-branch factory instead of
 * performing an action id.
 */
fun newBranchFromHereAction(pluginScope: PluginScope, repository: RepositoryEntity, title: String, branchStart: GitNewBranchStart): MenuItem {
  return MenuItem.Action(
    title = "New Branch from ${title}",
    enabled = !repository.locked,
    action = {
      performGotoPanelAction(listOf(gitNewBranchFactoryID),
                             pluginScope,
                             it.put(GitDataKeys.repositoryEntityKey, repository).put(GitDataKeys.newBranchStart, branchStart))
    }
  )
}
