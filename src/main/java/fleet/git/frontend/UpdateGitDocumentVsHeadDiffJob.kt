/*
 * Private suspending wrapper passing the plugin scope unchanged to updateGitDocumentVsHeadDiff.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope

private suspend fun updateGitDocumentVsHeadDiffJob(pluginScope: PluginScope) {
  updateGitDocumentVsHeadDiff(pluginScope)
}
