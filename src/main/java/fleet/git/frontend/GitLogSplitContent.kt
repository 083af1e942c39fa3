/*
 * Draws the git log view as a two-pane split. The first pane stacks the filters, a 2 dp bar and
 * the scrollable commit list. The second pane shows deltas for the selected commits. Each UI call
 * sits between a matching enterScope and exitScope on the context it draws into, so these pairs
 * must stay balanced and nested in the same order when steps are added or removed.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.IndeterminateProgress
import fleet.compose.theme.testData
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.navigation.viewEntity
import fleet.frontend.ui.db.durableState
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.StateCell
import noria.impl.Runtime.enterScope
import noria.impl.Runtime.exitScope
import noria.ui.components.list.listView
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitState
import noria.ui.components.split.splitView
import noria.ui.core.getFocusNode

internal class GitLogSplitContent(
  private val splitDirection: SplitDirection?,
  private val splitState: StateCell<SplitState>,
  private val pluginScope: PluginScope,
  private val list: GitCommitListEntity,
  private val tab: GitHistoryTabEntity,
  private val model: CommitsModel,
  private val commitsViewFocusRequester: FocusRequester,
  private val selectedCommits: List<GitCommitEntity>,
) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    enterScope(context, 308)
    context.splitView(splitDirection, state = splitState) {
      first {
        enterScope(this, 305)
        Column {
          // The Column body is treated as a NoriaContext so the scope calls and Noria components
          // can run inside it.
          val columnContext = this as NoriaContext
          enterScope(columnContext, 299)
          columnContext.filtersView(pluginScope, list, tab.filters)
          exitScope(columnContext)
          // The progress bar and the spacer share this height, so toggling loadingCommits leaves
          // the space above the list unchanged.
          val height = 2.dp
          when {
            list.loadingCommits -> {
              enterScope(columnContext, 300)
              columnContext.IndeterminateProgress(height)
              exitScope(columnContext)
            }

            else -> {
              enterScope(columnContext, 301)
              columnContext.Spacer(Modifier.height(height))
              exitScope(columnContext)
            }
          }
          enterScope(columnContext, 304)
          val commits = model.commits
          // weight(1.0f) gives the list all height left after the filters and the 2 dp bar; the
          // focus requester lets callers move focus into the list.
          val modifier = Modifier.weight(1.0f).focusRequester(commitsViewFocusRequester)
          val logFocus = GitLogViewTestKeys.logFocus
          enterScope(columnContext, 302)
          val focusNode = getFocusNode(columnContext)
          exitScope(columnContext)
          // Tags the list modifier with the test key and the current focus node.
          val testModifier = testData(modifier, logFocus, focusNode)
          enterScope(columnContext, 303)
          // The key includes the list's eid, so each commit list keeps its own scroll position;
          // GitLogScrollStateInitializer supplies the starting state.
          val scrollState = durableState(columnContext, list, "git-log-scroll-" + list.eid, GitLogScrollStateInitializer)
          exitScope(columnContext)
          columnContext.listView(commits, testModifier, scrollState, focusable = true)
          exitScope(columnContext)
        }
        exitScope(this)
      }
      // The second pane is enabled only when at least one commit is selected.
      second(selectedCommits.isNotEmpty()) {
        when {
          selectedCommits.isNotEmpty() -> {
            val settings = GitLogViewSettingsEntity.single()
            enterScope(this, 306)
            // Deltas use the commit-list settings from the single GitLogViewSettingsEntity and the
            // same tab layout entity as the model.
            commitDeltasView(pluginScope, viewEntity(tab) as LayoutEntity, list, selectedCommits, settings.commitListSettings)
            exitScope(this)
          }

          else -> {
            // The progress indicator covers the empty-selection branch.
            enterScope(this, 307)
            IndeterminateProgress()
            exitScope(this)
          }
        }
      }
    }
    exitScope(context)
  }
}
