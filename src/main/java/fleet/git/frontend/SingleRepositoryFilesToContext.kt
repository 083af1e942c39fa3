/*
 * Splits the required single-repository files pair into the repository and files keys; if the pair
 * is absent, the !! throws.
 */
package fleet.git.frontend

import noria.model.ActionContext

internal object SingleRepositoryFilesToContext : (ActionContext) -> ActionContext? {
  override operator fun invoke(context: ActionContext): ActionContext? {
    val (repo, files) = context.get(GitActionsDataKeys.singleRepositoryFiles)!!
    return context
      .put(GitDataKeys.repositoryEntityKey, repo)
      .put(GitDataKeys.filesToCompare, files)
  }
}
