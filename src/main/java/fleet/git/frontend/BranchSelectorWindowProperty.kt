/*
 * Names the selector-to-window property that BranchesPopupShownLookup searches by.
 */
package fleet.git.frontend

internal val BranchSelectorWindowProperty = GitBranchSelectorEntity::window
