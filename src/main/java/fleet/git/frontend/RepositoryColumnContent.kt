/*
 * Fills the repository picker's column. It gathers the repositories and sorts them, then shows
 * them in a filtering list with a "Repository" hint, where each row is labelled by
 * RepositoryNameSelector. A confirmed pick goes to RepositoryPopupSelect, which carries the plugin
 * scope and the onConfirm callback.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.ColumnScope
import com.jetbrains.rhizomedb.ChangeScope
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.impl.Runtime.closure
import noria.impl.Runtime.enterScope
import noria.impl.Runtime.exitScope

internal class RepositoryColumnContent(
  private val pluginScope: PluginScope,
  private val onConfirm: Function2<ChangeScope, RepositoryEntity, Unit>,
) : Function1<ColumnScope, Unit> {
  override fun invoke(column: ColumnScope) {
    enterScope(column as NoriaContext, 513)
    // The list shown is the result of repositories() copied into a list and ordered by
    // RepositorySortComparator. Any empty result simply gives an empty list.
    val repositoriesOrSortedDistinct: List<RepositoryEntity> = repositories().toList().sortedWith(RepositorySortComparator())
    (column as NoriaContext).filteringList(
      items = repositoriesOrSortedDistinct,
      hintText = "Repository",
      textFn = RepositoryNameSelector,
      onConfirm = closure(arrayOf<Any?>(pluginScope, onConfirm), RepositoryPopupSelect(pluginScope, onConfirm))
    )
    exitScope(column as NoriaContext)
  }
}
