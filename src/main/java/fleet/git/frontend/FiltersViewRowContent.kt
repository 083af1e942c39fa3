/*
 * Builds the repository filter row: a dimmed "Repository" label centered in a box of height
 * `FilterHeight`, followed by a repository selector of the same height. Picking a repository first
 * stores it on the commit list, then passes its worktree to `setRepository` together with the
 * filters entity. The label and the selector each sit inside their own paired
 * `enterScope`/`exitScope` on the row.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.kernel.plugins.PluginScope

import noria.NoriaContext
import noria.ReadScope
import noria.impl.Runtime
import noria.ui.withModifier

internal class FiltersViewRowContent(private val pluginScope: PluginScope,
                                     private val list: GitCommitListEntity,
                                     private val filters: GitHistoryTabFiltersStateEntity) : (RowScope) -> Unit {
  override fun invoke(row: RowScope) {
    // The row must be a `NoriaContext`, otherwise this cast throws.
    Runtime.enterScope(row as NoriaContext, 317)
    // Giving the label the same `FilterHeight` as the selector keeps the two vertically aligned.
    row.withModifier(Modifier.height(FilterHeight), Runtime.closure(arrayOf<Any>(), {
      Box(contentAlignment = Alignment.Center, content = Runtime.closure(arrayOf<Any>(), {
        Runtime.enterScope(this as NoriaContext, 316)
        Row(verticalAlignment = Alignment.CenterVertically, content = Runtime.closure(arrayOf<Any>(), {
          Runtime.enterScope(this as NoriaContext, 315)
          // Reading the theme requires the context as a `ReadScope`.
          UiText("Repository", (this as ReadScope).theme[ThemeKeys.textDimmed])
          Runtime.exitScope(this)
        }))
        Runtime.exitScope(this)
      }))
    }))
    Runtime.exitScope(row)
    Runtime.enterScope(row, 318)
    // The selector starts from the list's current worktree. The callback updates the list before
    // the filters, and `setRepository` receives the worktree rather than the repository.
    row.repoSelector(pluginScope, list.repository.worktree, FilterHeight) { repository ->
      list.repository = repository
      setRepository(filters, repository.worktree)
    }
    Runtime.exitScope(row)
  }
}
