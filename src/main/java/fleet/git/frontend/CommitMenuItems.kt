/*
 * Builds the context-menu entries for one commit: checkout, branching, copying the revision,
 * comparisons, resets and an AI explanation. Each entry is produced by its own builder, with
 * separators between groups. listOfNotNull drops any null result, so entries that evaluate to null
 * never appear, while the separators always stay. The explain item is constructed on every call
 * but included only when aiPresent() is true.
 */
package fleet.git.frontend

import fleet.common.ai.aiPresent
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.components.MenuItem
import fleet.frontend.actions.windowManager
import fleet.frontend.clipboard.putToClipboard
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.components.ActionMenuItem
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.NoriaContext
import noria.model.ActionContext

internal class CommitMenuItems(
  private val commit: GitCommitEntity,
  private val pluginScope: PluginScope,
  private val viewOptions: CommitViewOptions,
  private val actionContextCollector: ActionContextCollector,
) : (NoriaContext, ActionContext) -> List<MenuItem> {
  override fun invoke(nc: NoriaContext, ac: ActionContext): List<MenuItem> {
    val explain = ActionMenuItem(nc, GitAiActionIds.explainCommit, actionContextCollector, iconKey = IconKeys.Ai.Assistant)

    return listOfNotNull(
      checkoutAction(commit, pluginScope),
      newBranchFromHereAction(pluginScope, commit.repository, commit.presentable(), GitNewBranchStart(commit.presentable(), commit.id.oid)),
      MenuItem.Action(text = "Copy Revision Number") { ac ->
        saga(pluginScope, commit) {
          // The copy runs inside a saga scoped to pluginScope and this commit.
          putToClipboard(ac.windowManager, commit.presentable())
        }
      },
      MenuItem.Separator,
      compareWithCurrentBranchAction(commit.repository, commit.presentable(), commit.id),
      showDiffWithWorkingTreeAction(commit.repository, commit.presentable(), commit.id),
      MenuItem.Separator,
      resetActions(commit, pluginScope, viewOptions.resettable),
      MenuItem.Separator,
      if (aiPresent()) explain else null
    )
  }

}
