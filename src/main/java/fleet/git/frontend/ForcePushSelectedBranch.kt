/*
 * Force-pushes the given branch of the repository from the window that the window requirement
 * resolves to in the lookup scope.
 */
package fleet.git.frontend

import fleet.frontend.layout.WindowEntity
import fleet.git.protocol.VcsBranch
import noria.model.LookupScope
import noria.model.Requirement

suspend fun forcePushSelectedBranch(windowEntity: Requirement<WindowEntity>, scope: LookupScope, repository: RepositoryEntity, branch: VcsBranch) {
  val currentWindow = scope.getValue(windowEntity)
  forcePush(currentWindow, repository, branch)
}
