/*
 * Lays out the commit panel as a column-scope lambda. The panel has the commit message input and
 * the action row, then a thin progress strip, then the stageable files view. All data comes in
 * through the constructor, so the layout itself queries only the status updaters of the given
 * repositories. The progress strip shows while any of those updaters is refreshing status or any
 * amend state is still loading. Otherwise an equal-height spacer stands in for it.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.lookupOne

import fleet.api.FileAddress
import fleet.compose.foundation.contextActions
import fleet.compose.theme.components.IndeterminateProgress
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.navigation.viewEntity
import fleet.kernel.plugins.PluginScope

import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel

internal class CommitViewContent(
  private val commitEditorModel: EditorModel,
  private val commitEditorData: EditorData,
  private val selectedCount: Int,
  private val conflictsCount: Int,
  private val actions: List<CommitViewAction>,
  private val pluginScope: PluginScope,
  private val repositories: Set<RepositoryEntity>,
  private val settings: ChangesViewSettingsEntity,
  private val amendStates: Set<GitAmendState>,
  private val tab: GitChangesTabEntity,
  private val changedItems: Map<FileAddress, List<FileStatusEntity>>,
  private val conflictItems: Map<FileAddress, List<FileStatusEntity>>,
  private val amendedItems: Map<FileAddress, List<GitCommitFile>>,
) : (ColumnScope) -> Unit {
  override fun invoke(columnScope: ColumnScope) {
    with(columnScope) {
      // `propagateMinConstraints` passes the column's minimum size on to the children, so the
      // input box and the action row both stretch to the padded width.
      Column(Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp, top = 12.dp), propagateMinConstraints = true) {
        // The editor box grows with the message text only up to 120 dp.
        Box(Modifier.heightIn(max = 120.dp), propagateMinConstraints = true) {
          CommitTextInputLambda(commitEditorModel, commitEditorData, selectedCount, conflictsCount)(this)
        }
        Spacer(Modifier.height(8.dp))
        // The row gets the same actions as context actions, each converted through the plugin
        // scope, alongside the visible buttons.
        Row(Modifier.contextActions(actions.map { it.toContextAction(pluginScope) }),
            verticalAlignment = Alignment.CenterVertically) {
          CommitActionsRowLambda(actions, pluginScope, repositories, settings)(this)
        }
      }
      // A repository with no `GitStatusUpdater` entity is skipped, and an empty repository set
      // yields false.
      val updatingStatus =
        repositories.mapNotNull { repository ->
          lookupOne(GitStatusUpdater::repository, repository)?.updatingStatus
        }.any { it }
      val hasUnloadedAmendedFiles = amendStates.any { !it.isLoaded }

      // The progress bar and its placeholder take the same height, so the layout stays put.
      Spacer(Modifier.height(12.dp - 2.dp))
      // Either branch adds 2 dp after the 10 dp spacer, giving a constant 12 dp gap.
      if (updatingStatus || hasUnloadedAmendedFiles) {
        IndeterminateProgress(2.dp)
      }
      else {
        Spacer(Modifier.height(2.dp))
      }

      // The cast throws if the tab's view entity is not a `LayoutEntity`.
      stageableFilesView(pluginScope, tab, tab.viewEntity() as LayoutEntity, changedItems, conflictItems, amendedItems, settings.groupBySettings, 12.dp)
    }
  }
}
