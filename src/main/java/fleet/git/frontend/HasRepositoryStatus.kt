/*
 * A reactive query that is true only when exactly one discovery state exists and its status map
 * has at least one entry.
 */
package fleet.git.frontend

import fleet.git.common.RepositoryDiscoveryState
import fleet.kernel.rete.Query
import fleet.kernel.rete.QueryScope

internal object HasRepositoryStatus : Query<Boolean> {
  override fun QueryScope.invoke(): Boolean = RepositoryDiscoveryState.singleOrNull()?.repositoryStatus?.isEmpty() == false
}
