/*
 * Opens a directory diff of the repository worktree against its working copy, with the chosen
 * comparison side on the left. The repository, side and window are declared as required up front,
 * but their values are only read inside the callback when the action runs, so navigation uses the
 * values current at that time.
 */
package fleet.git.frontend

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.navigation.navigate
import fleet.frontend.layout.ShowOpts
import fleet.kernel.saga

import noria.model.ActionBuilder
import noria.model.Presenter

/**
 * Opens a directory diff between the comparison side and the working copy of the repository
 */
internal object OpenWorkingCopyDiffAction : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
    val repositoryEffect = builder.required(GitDataKeys.repositoryEntityKey)
    val comparisonSide = builder.required(GitDataKeys.comparisonSide)
    val windowEffect = builder.required(FleetDataKeys.window)
    return builder.callback {
      val repository = getValue(repositoryEffect)
      val side = getValue(comparisonSide)
      val window = getValue(windowEffect)
      // Navigation runs in a saga bound to the repository and window, and ShowOpts asks for the
      // diff in that same window.
      coroutineScope.saga(repository, window) {
        navigate(
          gitDirectoryDiffTypeId,
          GitDirectoryDiffLocation(
            directory = repository.worktree,
            target = GitDiffTarget.WorkingCopy(side.target),
            fromTitle = side.title,
            toTitle = "Working Copy"
          ),
          ShowOpts(preferredWindow = window)
        )
      }
    }
  }
}
