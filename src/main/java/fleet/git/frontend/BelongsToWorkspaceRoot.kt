package fleet.git.frontend

/**
 * Predicate for repositories under a workspace root.
 */
private val BelongsToWorkspaceRoot: (RepositoryEntity) -> Boolean = { it.belongsToAWorkspaceRoot }
