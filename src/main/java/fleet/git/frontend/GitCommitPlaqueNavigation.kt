/*
 * Builds an action-context transformer that stores navigation data derived from a git delta under
 * the navigation data key.
 */
package fleet.git.frontend

import fleet.diff.frontend.deltaNavigationParameters
import fleet.frontend.actions.editorEntity
import fleet.frontend.navigation.NavigationData
import fleet.frontend.navigation.NavigationDataKeys

import kotlin.collections.listOfNotNull

import noria.ClosureContext
import noria.model.ActionContext

@Suppress("FunctionName")
internal fun GitCommitPlaqueNavigation(gitDelta: GitDelta): ClosureContext.(ActionContext) -> ActionContext = {
  it.put(
    NavigationDataKeys.navigationData,
    NavigationData(focusTargetOnDispose = false) {
      // listOfNotNull gives an empty list when the delta has no navigation parameters for the
      // current editor, and one entry otherwise.
      listOfNotNull(gitDelta.deltaNavigationParameters(editorEntity))
    },
    NavigationDataKeys.navigationData
  )
}
