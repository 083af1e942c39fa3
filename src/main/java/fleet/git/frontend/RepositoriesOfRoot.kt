package fleet.git.frontend

import fleet.common.fs.SharedWorkspaceRootEntity

/**
 * Reports the set of repositories found under one shared workspace root.
 */
class RepositoriesOfRoot(private val root: SharedWorkspaceRootEntity) : Query<Set<RepositoryEntity>> {
  override fun QueryScope.invoke(): Set<RepositoryEntity> {
    return getRepositories(root)
  }
}
