/*
 * Pulls all given repositories together through a single pull call.
 */
package fleet.git.frontend

import noria.model.LookupScope

suspend fun pullRepositories(scope: LookupScope, repositories: Collection<RepositoryEntity>) {
  pull(repositories)
}
