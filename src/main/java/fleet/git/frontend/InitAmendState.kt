package fleet.git.frontend

/**
 * A new amend state starts empty and not loaded until changes are set.
 */
private class InitAmendState(private val repository: RepositoryEntity) : (GitAmendState) -> Unit {
  override fun invoke(amendState: GitAmendState) {
    amendState.repository = repository
    amendState.changes = emptyList()
    amendState.loaded = false
  }
}
