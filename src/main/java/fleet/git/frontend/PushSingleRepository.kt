/*
 * Builds a per-branch callback that pushes that branch of one repository, passing the
 * outgoing-commit count text and the window resolved from the lookup scope.
 */
package fleet.git.frontend

import fleet.frontend.layout.WindowEntity
import fleet.git.protocol.VcsBranch
import noria.model.LookupScope
import noria.model.Requirement

fun pushSingleRepository(windowEntity: Requirement<WindowEntity>): suspend (LookupScope, RepositoryEntity, VcsBranch) -> Unit {
  return { scope, repository, branch ->
    push(outgoingCommitsNumberStr(branch), scope.getValue(windowEntity), repository, branch)
  }
}
