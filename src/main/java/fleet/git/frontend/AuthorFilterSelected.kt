/*
 * Selection callback that only queues an AuthorFilterChange through changeAsync, so the filter is
 * applied later inside a change scope.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope

class AuthorFilterSelected(
  private val pluginScope: PluginScope,
  private val defaults: List<GitAuthorFilter>,
  private val list: GitCommitListEntity,
  private val filtersState: FiltersState
) : (GitAuthorFilter?) -> Unit {
  override fun invoke(selectedAuthor: GitAuthorFilter?) {
    pluginScope.changeAsync(AuthorFilterChange(selectedAuthor, defaults, list, filtersState))
  }
}
