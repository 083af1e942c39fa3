/*
 * Draws the author filter as a popup button in a centered box of height FilterHeight, as a
 * function over ColumnScope. Each call reads the list's current author filter and flags whether it
 * is GitAuthorFilter.All. The popup body passes the same list, plugin scope and filters state to
 * authorFilterPopup.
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

internal class AuthorFilterRow(
  private val list: GitCommitListEntity,
  private val pluginScope: PluginScope,
  private val filtersState: FiltersState,
) : (ColumnScope) -> Unit {
  override fun invoke(columnScope: ColumnScope) {
    // The cast throws ClassCastException if the scope is not a NoriaContext.
    val context = columnScope as NoriaContext
    Box(context, Modifier.height(FilterHeight), Alignment.Center, object : (BoxScope) -> Unit {
      override fun invoke(boxScope: BoxScope) {
        val boxContext = boxScope as NoriaContext
        val authorFilter = list.authorFilter
        boxContext.filterPopupButton(authorFilter.presentation(), authorFilter is GitAuthorFilter.All,
                          object : (NoriaContext) -> Unit {
                            override fun invoke(popupContext: NoriaContext) {
                              popupContext.authorFilterPopup(pluginScope, list, filtersState)
                            }
                          })
      }
    })
  }
}
