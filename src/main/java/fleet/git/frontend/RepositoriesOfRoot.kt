/*
 * Turns the repositories that discovery found under a workspace root into entities, both as a
 * reactive query and as a plain function.
 */
package fleet.git.frontend

import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.git.common.RepositoryDiscoveryState
import fleet.git.common.RepositoryDiscoveryStatus
import fleet.kernel.rete.Query
import fleet.kernel.rete.QueryScope

class RepositoriesOfRoot(private val root: SharedWorkspaceRootEntity) : Query<Set<RepositoryEntity>> {
  override fun QueryScope.invoke(): Set<RepositoryEntity> {
    return getRepositories(root)
  }
}

/** The repositories that discovery found in the root, once their entities exist. */
internal fun getRepositories(root: SharedWorkspaceRootEntity): Set<RepositoryEntity> {
  val status = RepositoryDiscoveryState.singleOrNull()?.repositoryStatus?.get(root.dirAddress)
  // A missing status for the root's directory, or any status other than Found, gives an empty set.
  val found = (status as? RepositoryDiscoveryStatus.Found)?.repositories.orEmpty()
  // Nulls from findRepository are dropped before the BelongsToWorkspaceRoot filter runs, and toSet
  // removes any duplicates.
  return found.mapNotNull { it.findRepository() }.filter(BelongsToWorkspaceRoot).toSet()
}
