/*
 * Initializes a new FileStatusEntity from parsed status. It links repository and address, clears
 * oldAddress, and records the staged and unstaged states, both stamped with the same index
 * modification time.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import fleet.git.protocol.GitFileStatus

internal class ParseFilesStatusEntityInitializer(
  private val repository: RepositoryEntity,
  private val address: FileAddress,
  private val staged: GitFileStatus,
  private val indexMTime: Long,
  private val unstaged: GitFileStatus,
) : (FileStatusEntity) -> Unit {
  override fun invoke(entity: FileStatusEntity) {
    entity.repo = repository
    entity.address = address
    entity.oldAddress = null
    entity.gitStaged = GitStatusWithTimestamp(staged, indexMTime)
    entity.gitUnstaged = GitStatusWithTimestamp(unstaged, indexMTime)
    // The speculative states start as copy() of the git states set just above, so both pairs agree
    // when the entity is created.
    entity.speculativeStaged = entity.gitStaged.copy()
    entity.speculativeUnstaged = entity.gitUnstaged.copy()
  }
}
