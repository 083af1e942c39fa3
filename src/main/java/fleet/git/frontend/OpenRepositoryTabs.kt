/*
 * Opens a changes tab and a history tab for each repository's worktree in the last focused window,
 * with animations turned off.
 */
package fleet.git.frontend

import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.navigate

/**
 * Open one change tab and one log tab per repository
 */
internal suspend fun openRepositoryTabs(repositories: Set<RepositoryEntity>) {
  val window = lastFocusedWindow()
  val opts = ShowOpts(
    showAnimations = false,
    databaseOnly = false,
    targetWindow = window
  )
  // Both navigations share one options object, so every tab goes to the same window; an empty set
  // opens nothing.
  repositories.forEach { repo ->
    navigate(gitChangesTabViewTypeId, GitChangesTabLocation.Repository(repo.worktree), opts)
    navigate(gitHistoryTabTypeId, GitHistoryTabLocation.Repository(repo.worktree), opts)
  }
}
