/*
 * Builds a per-branch callback that runs pull-and-push on just this repository, passing the
 * outgoing-commit count text and the window resolved from the lookup scope.
 */
package fleet.git.frontend

import fleet.frontend.layout.WindowEntity
import fleet.git.protocol.VcsBranch
import noria.model.LookupScope
import noria.model.Requirement

fun pullAndPushRepository(windowEntity: Requirement<WindowEntity>): suspend (LookupScope, RepositoryEntity, VcsBranch) -> Unit {
  return { scope, repository, branch ->
    pullAndPush(outgoingCommitsNumberStr(branch), scope.getValue(windowEntity), listOf(repository))
  }
}
