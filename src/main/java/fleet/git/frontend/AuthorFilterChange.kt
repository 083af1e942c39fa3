/*
 * Runs inside a change scope to pick the author filter and apply it to the commit list through
 * applyFilters with the shared filters state.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

class AuthorFilterChange(
  private val selectedAuthor: GitAuthorFilter?,
  private val defaults: List<GitAuthorFilter>,
  private val list: GitCommitListEntity,
  private val filtersState: FiltersState
) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    // A null selection falls back to the first default; first() throws if defaults is empty.
    val author = selectedAuthor ?: defaults.first()

    changeScope.applyFilters(list, filtersState, ApplyAuthorFilterAction(list, author))
  }
}
