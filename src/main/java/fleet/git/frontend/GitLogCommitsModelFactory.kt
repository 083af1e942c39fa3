/*
 * Builds the commit model for a history tab's commit list inside a Noria scope, handing
 * gitLogModel the plugin scope, the tab's view entity cast to LayoutEntity, and the list.
 */
package fleet.git.frontend

import fleet.frontend.layout.LayoutEntity
import fleet.frontend.navigation.viewEntity
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.impl.Runtime.enterScope
import noria.impl.Runtime.exitScope

internal class GitLogCommitsModelFactory(
  private val pluginScope: PluginScope,
  private val tab: GitHistoryTabEntity,
  private val list: GitCommitListEntity,
) : Function1<NoriaContext, CommitsModel> {
  override fun invoke(context: NoriaContext): CommitsModel {
    enterScope(context, 297)
    // The cast throws ClassCastException if the tab's view entity is not a LayoutEntity.
    val result = context.gitLogModel(pluginScope, viewEntity(tab) as LayoutEntity, list)
    exitScope(context)
    return result
  }
}
