/*
 * Builds a Git-tagged action with the alias "Git Init". Its dynamic presenter sets visibility from
 * the single repository discovery state and the first shared workspace root. Performing it runs
 * InitWorkspaceAction for that workspace in a launched coroutine.
 */
package fleet.git.frontend

import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.git.common.RepositoryDiscoveryState
import fleet.git.common.RepositoryDiscoveryStatus
import kotlinx.coroutines.launch
import noria.model.ActionBuilder
import noria.model.Presenter

internal object GitInitActionBuilder : (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter {
    return builder.run {
      tags(GIT_ACTION_TAG)
      nameAliases("Git Init")
      dynamic { presenterScope ->
        val repoState =
          RepositoryDiscoveryState.singleOrNull()
        // `all` returns true on an empty status map, so a state with no entries counts too. A
        // missing state or map gives false through the `== true` check.
        val isGitRepo = repoState?.repositoryStatus?.values?.all { it == RepositoryDiscoveryStatus.NotFound } == true
        val workspace = SharedWorkspaceRootEntity.all().firstOrNull()
        // Shown only when a workspace exists and no repository was found in it
        presenterScope.setHidden(!isGitRepo || workspace == null)
        // The callback is set whenever a workspace exists, even when the action is hidden.
        if (workspace != null) {
          presenterScope.callback { performScope ->
            performScope.coroutineScope.launch {
              with(InitWorkspaceAction(workspace)) { invoke() }
            }
          }
        }
      }
    }
  }
}
