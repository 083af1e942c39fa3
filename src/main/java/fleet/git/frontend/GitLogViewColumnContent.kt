/*
 * Renders the git log view for a history tab as column content. It picks a split orientation from
 * the tab's tool position and builds a commits model memoized on pluginScope, tab and list. It
 * then turns the model's selected Oids into commit entities of the list's repository, dropping any
 * Oid that findCommit does not match. Everything is handed to GitLogSplitContent, wrapped in a
 * focus-data modifier that carries those same commits.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import fleet.compose.foundation.focusData
import fleet.frontend.layout.ToolPosition
import fleet.frontend.ui.db.durableState
import fleet.git.protocol.Oid
import fleet.kernel.plugins.PluginScope

import noria.memo
import noria.ui.withModifier
import noria.ui.components.split.SplitDirection

internal class GitLogViewColumnContent(
    private val tab: GitHistoryTabEntity,
    private val pluginScope: PluginScope,
    private val list: GitCommitListEntity,
    private val commitsViewFocusRequester: FocusRequester,
) : (ColumnScope) -> Unit {
    override fun invoke(column: ColumnScope) {
        val logViewSplitState =
            column.durableState(tab, "gitLogSplitState", GitLogSplitStateFactory)

        // All three bottom-panel positions (whole, left, right) get HORIZONTAL; any other
        // position, such as a side panel, gets VERTICAL.
        val direction = when (tab.position) {
            ToolPosition.BottomPanel, ToolPosition.BottomPanelLeft, ToolPosition.BottomPanelRight -> SplitDirection.HORIZONTAL
            else -> SplitDirection.VERTICAL
        }

        val model = column.memo(pluginScope, tab, list) {
            GitLogCommitsModelFactory(pluginScope, tab, list)(this)
        }

        val listState = column.read(model.listState)

        // Map ListState.selection (Oids) to entities
        val selectedCommitEntities = listState.selection.mapNotNull { oid ->
            list.repository.findCommit(oid as Oid)
        }

        // The focus handler and the split content receive the same resolved list, so both work
        // from one selection.
        column.withModifier(
            Modifier.focusData(GitLogViewFocusHandler(selectedCommitEntities))
        ) {
            GitLogSplitContent(direction, logViewSplitState, pluginScope, list, tab, model, commitsViewFocusRequester, selectedCommitEntities)(this)
        }
    }
}
