/*
 * Private suspending wrapper passing the plugin scope unchanged to loadHeadDiffPair.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope

private suspend fun loadHeadDiffPairJob(pluginScope: PluginScope) {
  loadHeadDiffPair(pluginScope)
}
