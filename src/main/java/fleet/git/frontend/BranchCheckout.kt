/*
 * Submits a checkout command with a fresh random id to the given repository.
 */
package fleet.git.frontend

import fleet.util.UID

internal suspend fun checkoutBranch(
  repository: RepositoryEntity,
  targetName: String,
  checkoutBase: String?,
) {
  repository.submit(GitCommand.Checkout(UID.random(), targetName, checkoutBase))
}
