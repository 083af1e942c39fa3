package fleet.git.frontend

/**
 * Alias for the selector's window property reference.
 */
internal val BranchSelectorWindowAccessor = GitBranchSelectorEntity::window
