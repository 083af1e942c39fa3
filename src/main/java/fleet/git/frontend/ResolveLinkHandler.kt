/*
 * Handles a click by starting a saga, bound to the plugin scope and the file status, that marks
 * just that one file as resolved.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.ui.events.HandlerScope

internal class ResolveLinkHandler(private val pluginScope: PluginScope,
                                  private val fileStatus: FileStatusEntity) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    saga(pluginScope, fileStatus) {
      markFilesResolved(listOf(fileStatus))
    }
  }
}
