/*
 * Builds the rows of a commit list from pairs of commits and node presentations, producing a
 * ListItem keyed by commit id that renders the commit at the given index. The content lambda
 * checks whether the row is a load trigger and keeps a per-item fetchStarted flag. It wraps
 * rendering in isVisible so that becoming visible can call fetch.
 */
package fleet.git.frontend

import fleet.frontend.ui.components.isVisible
import fleet.kernel.plugins.PluginScope
import noria.ReadScope
import noria.memo
import noria.state
import noria.ui.components.list.ListItem

internal class CommitListItemFactory(
  private val linear: List<Pair<GitCommitEntity, CommitNodePresentation>>,
  private val fetch: () -> Unit,
  private val pluginScope: PluginScope,
  private val commitViewOptions: CommitViewOptions
) : (ReadScope, Int) -> ListItem<GitCommitEntity> {
  override fun invoke(readScope: ReadScope, index: Int): ListItem<GitCommitEntity> {
    val (commit, nodePresentation) = linear[index]
    return ListItem(key = commit.id, value = commit, content = { opts ->
      val nc = this
      val isLoadTrigger = with(nc) {
        memo(linear, index, nodePresentation) {
          // This is true only for the final row when its node kind isn't Last. memo recomputes it
          // only when linear, index or the presentation changes.
          index == linear.lastIndex && nodePresentation.kind != CommitNodeOrder.Last
        }
      }
      // whether a fetch has already been started from this item
      val fetchStarted = with(nc) { state { false } }

      val handler = if (isLoadTrigger && !nc.read(fetchStarted)) {
        VisibilityChangeHandler(fetchStarted, fetch)
      } else null
      nc.isVisible(onVisibilityChange = handler) {
        commit(pluginScope, commit, nodePresentation, opts, commitViewOptions)
      }
    })

  }

}
