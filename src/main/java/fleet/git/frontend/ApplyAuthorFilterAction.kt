/*
 * Deferred action that, when invoked, sets the commit list's author filter.
 */
package fleet.git.frontend

class ApplyAuthorFilterAction(
  private val list: GitCommitListEntity,
  private val author: GitAuthorFilter
) : () -> Unit {
  override fun invoke() {
    list.authorFilter = author
  }
}
