/*
 * Acts as a function object that returns the file-system service for a repository's worktree, or
 * null when `fsService` gives none.
 */
package fleet.git.frontend

import fleet.common.FsService
import fleet.common.fs.fsService

internal class RepositoryFsService(private val repository: RepositoryEntity) : () -> FsService? {
  override fun invoke(): FsService? {
    return fsService(repository.worktree)
  }
}
