/*
 * Draws the path filter as a popup button in a centered box of height FilterHeight. The label is
 * the short name the current path filter gives for the repository worktree, and the flag marks
 * GitPathFilter.All. The popup body passes the same list, plugin scope and filters state to
 * pathFilterPopup.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext

internal class PathFilterRow(
  private val list: GitCommitListEntity,
  private val pluginScope: PluginScope,
  private val filtersState: FiltersState,
) : (ColumnScope) -> Unit {
  override fun invoke(columnScope: ColumnScope) {
    val context = columnScope as NoriaContext
    Box(context, Modifier.height(FilterHeight), Alignment.Center, object : (BoxScope) -> Unit {
      override fun invoke(boxScope: BoxScope) {
        // These values are read each time the box body runs, not when the row is built, so the
        // button shows the filter as it is at that moment.
        val worktree = list.repository.worktree
        val boxContext = boxScope as NoriaContext
        val pathFilter = list.pathFilter
        val shortName = pathFilter.shortName(worktree)
        val isAll = pathFilter is GitPathFilter.All
        boxContext.filterPopupButton(shortName, isAll, object : (NoriaContext) -> Unit {
          override fun invoke(popupContext: NoriaContext) {
            popupContext.pathFilterPopup(pluginScope, list, filtersState)
          }
        })
      }
    })
  }
}
