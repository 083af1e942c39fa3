/*
 * Turns each emitted author list into one AuthorsChange, always with the same user given at
 * construction.
 */
package fleet.git.frontend

import fleet.git.protocol.VcsAuthor
import fleet.kernel.change
import kotlinx.coroutines.flow.FlowCollector

internal class AuthorsCollector(
  private val repository: RepositoryEntity,
  private val user: VcsAuthor?,
) : FlowCollector<List<VcsAuthor>> {
  override suspend fun emit(value: List<VcsAuthor>) {
    change(AuthorsChange(repository, value, user))
  }
}
