/*
 * Wraps blameClickHandler as an action callback: invoking it ignores the ActionContext and passes
 * the stored blame, chunk, plugin scope and window to the handler.
 */
package fleet.git.frontend

import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.PluginScope
import noria.model.ActionContext

internal class BlameClickAction(private val blame: GitBlameEntity, private val chunk: BlameChunk,
                                private val pluginScope: PluginScope,
                                private val window: WindowEntity) : (ActionContext) -> Unit {
  override fun invoke(it: ActionContext) {
    blameClickHandler(blame, chunk, pluginScope, window)
  }
}
