/*
 * Runs inside a change scope to resolve the selected branch and apply it as the commit list's ref.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.git.protocol.VcsBranch

class BranchFilterChange(
  private val list: GitCommitListEntity,
  private val repository: RepositoryEntity,
  private val selectedBranch: VcsBranch?,
  private val filtersState: FiltersState
) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    // This change runs asynchronously, so the list or repository may already be gone; then nothing
    // is applied.
    if (list.exists() && repository.exists()) {
      // No selection gives a null branch, which ApplyBranchFilterAction replaces with the
      // repository head.
      val branch = selectedBranch?.let { changeScope.loadBranch(repository, it.refname) }

      changeScope.applyFilters(list, filtersState, ApplyBranchFilterAction(list, branch, repository))
    }
  }
}
