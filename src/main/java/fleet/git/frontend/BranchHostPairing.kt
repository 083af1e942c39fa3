package fleet.git.frontend

import fleet.git.common.GitHostService

internal object BranchHostPairing : (RepositoryEntity) -> Pair<RepositoryEntity, GitHostService>? {
  /**
   * Pairs the repository with its host API, or returns null when there is none.
   */
  override fun invoke(p1: RepositoryEntity): Pair<RepositoryEntity, GitHostService>? {
    val api = p1.hostApi()
    if (api != null) return p1 to api
    return null
  }
}
