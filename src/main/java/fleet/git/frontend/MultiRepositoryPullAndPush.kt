/*
 * Pulls and pushes the given repositories in the window resolved from the requirement. It passes a
 * fixed description string to pullAndPush.
 */
package fleet.git.frontend

import fleet.frontend.layout.WindowEntity
import noria.model.LookupScope
import noria.model.Requirement

internal class MultiRepositoryPullAndPush(
    private val windowEntity: Requirement<WindowEntity>,
) {
    suspend fun LookupScope.invoke(repositories: Collection<RepositoryEntity>) {
        val window = getValue(windowEntity)
        pullAndPush("all local commits", window, repositories)
    }
}
