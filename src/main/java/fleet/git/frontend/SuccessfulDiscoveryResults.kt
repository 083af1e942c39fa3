/*
 * Wraps each repository entity, together with the plugin scope, as a discovered-repository result
 * in the set's iteration order.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope
import noria.NoriaContext

internal class SuccessfulDiscoveryResults(
  private val repositories: Set<RepositoryEntity>,
  private val pluginScope: PluginScope,
) : (NoriaContext) -> List<DiscoveryResult.DiscoveredRepository> {
  override fun invoke(context: NoriaContext): List<DiscoveryResult.DiscoveredRepository> {
    return repositories.map { DiscoveryResult.DiscoveredRepository(pluginScope, it) }
  }
}
