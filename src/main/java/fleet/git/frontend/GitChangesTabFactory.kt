/*
 * Factory that creates a Git changes tab with no repository bound, passing null.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

internal val gitChangesTabFactory: ChangeScope.() -> GitChangesTabEntity = {
    createEmptyGitChangesTab(null)
}
