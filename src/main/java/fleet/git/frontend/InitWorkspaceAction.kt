/*
 * Reads the shared workspace root's directory address and passes it to init within the caller's
 * coroutine scope.
 */
package fleet.git.frontend

import fleet.common.fs.SharedWorkspaceRootEntity
import kotlinx.coroutines.CoroutineScope

internal class InitWorkspaceAction(private val workspace: SharedWorkspaceRootEntity) {
    suspend fun CoroutineScope.invoke() {
        val dirAddress = workspace.dirAddress
        init(dirAddress)
    }
}
