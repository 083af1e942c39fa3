/*
 * Lays out a row with a dimmed "Repository" label, a 16 dp gap and then a repository selector for
 * the worktree of the sync lists' repository. The label is centred in a box with the same 20 dp
 * height that is passed to the selector, so the two line up.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.getTheme
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.kernel.plugins.PluginScope
import noria.ui.withModifier

internal class SyncViewRowContent(
    private val pluginScope: PluginScope,
    private val syncLists: GitSyncListsEntity,
    private val tab: GitChangesTabEntity
) {
    operator fun RowScope.invoke() {
        val filterHeight = 20.dp
        withModifier(Modifier.height(filterHeight)) {
            Box(contentAlignment = Alignment.Center) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    UiText("Repository", color = getTheme().get(ThemeKeys.textDimmed))
                }
            }
        }
        Spacer(Modifier.width(16.dp))
        // Each choice goes to both the tab and the sync lists; setting only one would leave them
        // on different repositories.
        repoSelector(pluginScope, syncLists.repository.getWorktree(), filterHeight) { rs ->
            setRepository(tab, rs)
            setRepository(syncLists, rs)
        }
    }
}
