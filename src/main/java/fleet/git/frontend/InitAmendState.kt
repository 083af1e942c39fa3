/*
 * Sets up a new amend state for a repository with no changes, not loaded until SetAmendChanges
 * runs.
 */
package fleet.git.frontend

internal class InitAmendState(private val repository: RepositoryEntity) : (GitAmendState) -> Unit {
  override fun invoke(amendState: GitAmendState) {
    amendState.repository = repository
    amendState.changes = emptyList()
    amendState.isLoaded = false
  }
}
