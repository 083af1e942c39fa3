/*
 * Relays each status that the host service reports for the project to the updater, one at a time,
 * in order.
 */
package fleet.git.frontend

import fleet.api.ProjectRootId
import fleet.git.common.GitHostService

internal suspend fun watchRepositoryStatus(statusApi: GitHostService, projectId: ProjectRootId, actor: GitStatusUpdater) {
  statusApi
    .queryStatus(projectId)
    .collect {
      actor.send(it)
    }
}
