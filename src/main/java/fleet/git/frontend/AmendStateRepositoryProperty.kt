/*
 * Repository attribute of the amend state, used as the lookup key for finding it.
 */
package fleet.git.frontend

internal val amendStateRepositoryProperty = GitAmendState::repository
