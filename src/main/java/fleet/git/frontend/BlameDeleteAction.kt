/*
 * Deletes the stored blame entity inside an asynchronous change when the action fires.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.takeIfExists
import fleet.kernel.plugins.PluginScope
import noria.model.ActionContext

internal class BlameDeleteAction(private val pluginScope: PluginScope, private val blame: GitBlameEntity) : (ActionContext) -> Unit {
  override fun invoke(it: ActionContext) {
    pluginScope.changeAsync {
      // takeIfExists gives null if the entity is already gone, so a repeated invocation deletes
      // nothing.
      blame.takeIfExists()?.let { delete(it) }
    }
  }
}
