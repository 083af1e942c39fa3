/*
 * Fetches the named remote for a repository and returns fetch's Git output, which may be null.
 */
package fleet.git.frontend

import fleet.git.common.GitOutput
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.autoFetchTask(repository: RepositoryEntity, remoteName: String): GitOutput? =
  fetch(repository, GitFetchOptions(remote = remoteName))
