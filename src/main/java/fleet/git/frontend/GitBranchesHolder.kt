package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookupOne

// Returns the branches state of the repository, creating an empty one if there is none yet.
internal class GitBranchesHolder(private val repository: RepositoryEntity) : (ChangeScope) -> GitBranchesState {
  override fun invoke(scope: ChangeScope): GitBranchesState {
    // The lookup runs first so each repository keeps a single state entity, and a new one is made
    // only when none exists.
    return lookupOne(GitBranchesState::repository, repository) ?: scope.new(GitBranchesState::class) {
      this.repository = this@GitBranchesHolder.repository
      branches = emptyList()
      refnameToIndex = emptyMap()
    }
  }
}
