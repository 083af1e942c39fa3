/*
 * Exposes a property reference that reads a branches state's repository.
 */
package fleet.git.frontend

internal val gitBranchesStateRepository = GitBranchesState::repository
