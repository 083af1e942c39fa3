/*
 * Fetches one repository, limited to the selected branch's ref and remote when the branch
 * requirement has a value.
 */
package fleet.git.frontend

import fleet.git.protocol.VcsBranch
import fleet.kernel.plugins.ContributionScope
import noria.model.LookupScope
import noria.model.Requirement

suspend fun fetchSelectedBranch(branchRef: Requirement<String>, contributionScope: ContributionScope, scope: LookupScope, repository: RepositoryEntity, branch: VcsBranch) {
  // A null requirement value falls back to default GitFetchOptions().
  val options = if (scope.getValue(branchRef) != null) {
    val refname = branch.refname
    // Throws if the branch has no remote.
    val remoteName = branch.remote!!.remoteName
    GitFetchOptions(refname, remoteName)
  }
  else GitFetchOptions()

  fetchWithNotification(
    coroutineScope = contributionScope.contributorScope,
    targets = listOf(repository to options)
  )
}
