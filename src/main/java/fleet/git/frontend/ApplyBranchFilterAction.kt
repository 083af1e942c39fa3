/*
 * Deferred action that points the commit list's ref at a branch when invoked.
 */
package fleet.git.frontend

class ApplyBranchFilterAction(
  private val list: GitCommitListEntity,
  private val branch: GitBranchEntity?,
  private val repository: RepositoryEntity
) : () -> Unit {
  override fun invoke() {
    // A null branch makes the list follow the repository head.
    list.ref = branch ?: repository.head
  }
}
