/*
 * Turns the discovery state's per-repository statuses into failure results that carry the address
 * and message. Entries with any status other than failed are dropped.
 */
package fleet.git.frontend

import fleet.git.common.RepositoryDiscoveryState
import fleet.git.common.RepositoryDiscoveryStatus
import noria.NoriaContext

internal class FailedDiscoveryResults(
  private val discoveryState: RepositoryDiscoveryState,
) : (NoriaContext) -> List<DiscoveryResult.DiscoveryFailed> {
  override fun invoke(context: NoriaContext): List<DiscoveryResult.DiscoveryFailed> {
    return discoveryState.repositoryStatus.mapNotNull { (address, status) ->
      (status as? RepositoryDiscoveryStatus.Failed)?.let {
        DiscoveryResult.DiscoveryFailed(address, it.message)
      }
    }
  }
}
