/*
 * Initializer for a GitRevisionChanges entity that binds it to its repository, directory and diff
 * target.
 */
package fleet.git.frontend

import fleet.api.FileAddress

internal class ChangesInit(
  private val repository: RepositoryEntity,
  private val directory: FileAddress,
  private val target: GitDiffTarget,
) : (GitRevisionChanges) -> Unit {
  override fun invoke(changes: GitRevisionChanges) {
    with(changes) {
      this.repository = this@ChangesInit.repository
      this.directory = this@ChangesInit.directory
      this.target = this@ChangesInit.target
      // It starts unloaded with no deltas; ChangesLoaded later sets both.
      this.loaded = false
      this.changes = emptyList()
      this.contents = mutableMapOf()
    }
  }
}
