/*
 * Predicate that keeps only repositories flagged as belonging to a workspace root.
 */
package fleet.git.frontend

internal val BelongsToWorkspaceRoot: (RepositoryEntity) -> Boolean = { it.belongsToAWorkspaceRoot }
