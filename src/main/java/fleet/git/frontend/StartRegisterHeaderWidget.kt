/*
 * A suspending entry point that passes the plugin scope on to registerHeaderWidget.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope

internal suspend fun startRegisterHeaderWidget(pluginScope: PluginScope) {
  registerHeaderWidget(pluginScope)
}
