/*
 * Pairs a repository with its host service, or returns null when hostApi returns none.
 */
package fleet.git.frontend

import fleet.git.common.GitHostService

internal object RepositoryHostPair : (RepositoryEntity) -> Pair<RepositoryEntity, GitHostService>? {
  override fun invoke(repo: RepositoryEntity): Pair<RepositoryEntity, GitHostService>? {
    return repo.hostApi()?.let { repo to it }
  }
}
