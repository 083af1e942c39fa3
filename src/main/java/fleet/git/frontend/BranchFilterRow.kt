/*
 * Draws the branch filter as a popup button in a centered box of height FilterHeight. Each call
 * takes the ref from list.refOrHead() and shows its presentable name. The popup body passes the
 * same list, plugin scope and filters state to branchFilterPopup.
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

internal class BranchFilterRow(
  private val list: GitCommitListEntity,
  private val pluginScope: PluginScope,
  private val filtersState: FiltersState,
) : (ColumnScope) -> Unit {
  override fun invoke(columnScope: ColumnScope) {
    val context = columnScope as NoriaContext
    Box(context, Modifier.height(FilterHeight), Alignment.Center, object : (BoxScope) -> Unit {
      override fun invoke(boxScope: BoxScope) {
        val ref = list.refOrHead()
        val boxContext = boxScope as NoriaContext
        // The flag is true only when the shown ref equals the repository head.
        boxContext.filterPopupButton(ref.presentable(), ref == list.repository.head, object : (NoriaContext) -> Unit {
          override fun invoke(popupContext: NoriaContext) {
            popupContext.branchFilterPopup(pluginScope, list, filtersState)
          }
        })
      }
    })
  }
}
