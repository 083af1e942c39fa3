/*
 * Fetches every given repository with default fetch options through a single notified fetch.
 */
package fleet.git.frontend

import fleet.kernel.plugins.ContributionScope
import noria.model.LookupScope

suspend fun fetchAllRepositories(
  lookupScope: LookupScope,
  repositories: Collection<RepositoryEntity>,
  contributionScope: ContributionScope
) {
  // An empty collection yields an empty target list.
  fetchWithNotification(
    coroutineScope = contributionScope.contributorScope,
    targets = repositories.map { repository -> repository to GitFetchOptions() }
  )
}
