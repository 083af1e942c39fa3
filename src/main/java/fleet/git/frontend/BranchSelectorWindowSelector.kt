package fleet.git.frontend

/**
 * Alias for the selector's window property reference.
 */
internal val BranchSelectorWindowSelector = GitBranchSelectorEntity::window
