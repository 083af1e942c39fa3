/*
 * Deferred change that creates a repository entity from the shared entity and head captured at
 * construction, once run inside a change scope.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import fleet.git.common.SharedRepositoryEntity

internal class CreateRepositoryEntityChange(
  private val shared: SharedRepositoryEntity,
  private val head: GitHead,
) : (ChangeScope) -> RepositoryEntity {
  override fun invoke(change: ChangeScope): RepositoryEntity = change.RepositoryEntity(shared, head)
}
