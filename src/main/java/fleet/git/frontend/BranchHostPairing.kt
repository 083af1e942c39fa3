/*
 * Pairs a repository with its host service, or yields null when the repository's hostApi returns
 * null.
 */
package fleet.git.frontend

import fleet.git.common.GitHostService

internal object BranchHostPairing : (RepositoryEntity) -> Pair<RepositoryEntity, GitHostService>? {
  override fun invoke(repository: RepositoryEntity): Pair<RepositoryEntity, GitHostService>? {
    val api = repository.hostApi()
    if (api != null) return repository to api
    return null
  }
}
