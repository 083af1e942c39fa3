/*
 * Jump action that only adds the Git action tag and configures nothing else.
 */
package fleet.git.frontend

import fleet.frontend.navigation.ToolActionBuilder

internal fun ToolActionBuilder.gitChangesJumpAction() {
    tag(GIT_ACTION_TAG)
}
