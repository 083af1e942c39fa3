/*
 * Sets up Git changes tab navigation, where both jump and new actions carry the Git action tag,
 * and the default location points at a repository worktree.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import fleet.frontend.navigation.DefaultLocation
import fleet.frontend.navigation.DefaultLocationBuilder
import fleet.frontend.ui.triggers.GitActionId

internal fun DefaultLocationBuilder<GitChangesTabLocation>.gitChangesDefaultLocation() : DefaultLocation<GitChangesTabLocation> {
    defineJumpAction { gitChangesJumpAction() }
    defineNewAction {
        tag(GIT_ACTION_TAG)
        trigger(GitActionId.GitChanges.id)
    }
    return DefaultLocation {
        // Only the first listed repository is used, and when none exists the default falls back to
        // Empty.
        val repository : FileAddress? = repositories().firstOrNull()?.worktree
        if (repository != null) {
            GitChangesTabLocation.Repository(repository)
        }
        else {
            GitChangesTabLocation.Empty
        }
    }
}
