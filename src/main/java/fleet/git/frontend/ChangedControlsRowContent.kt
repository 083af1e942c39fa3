/*
 * Draws the trailing controls of one row in a changed-files list, as a function of RowScope handed
 * to the row. In detailed mode, a StageableFile gets a revert button and, unless it was removed,
 * an edit button. Both buttons pass the same context: the file's VCS status, its address as a
 * file, and navigation data built lazily from the file's delta. Each button then triggers its own
 * action id. Any StageableItem, in detailed mode or not, then gets a tri-state staging checkbox
 * whose click toggles staging in pluginScope.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.checkbox.TriStateCheckbox
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.components.withTooltip
import fleet.diff.frontend.ChangedItem
import fleet.diff.frontend.deltaNavigationParameters
import fleet.frontend.VcsStatus
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.editorEntity
import fleet.frontend.icons.IconKeys
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType
import fleet.frontend.navigation.NavigationActionId
import fleet.frontend.navigation.NavigationData
import fleet.frontend.navigation.NavigationDataKeys
import fleet.frontend.ui.triggers.GitActionId
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.CommonTrigger
import noria.model.performAction

internal class ChangedControlsRowContent(
  private val detailed: Boolean,
  private val item: ChangedItem,
  private val style: ButtonStyle,
  private val pluginScope: PluginScope,
) : (RowScope) -> Unit {
  override fun invoke(rowScope: RowScope) {
    with(rowScope) {
      when {
        // Both conditions must hold; a non-detailed row or any other item type gets no buttons
        // here.
        detailed && item is StageableFile -> {
          // Revert follows item.enabled, so a disabled item shows a greyed-out revert button.
          Button(style = style, icon = IconKeys.undo, enabled = item.enabled, modifier = Modifier.tooltip("Revert", GitActionId.GitRevert.id), onClick = {
            performAction(actionContext
                            .put(GitDataKeys.fileStatuses, listOf(item.vcsStatus))
                            .put(FleetDataKeys.files, listOf(ContextFile(fileAddress = item.fileAddress, fileType = ContextFileType.File)))
                            .put(NavigationDataKeys.navigationData, NavigationData(requestFocus = false) {
                              // The lambda runs only when the action asks for navigation data, and
                              // it reads the delta at that time.
                              val delta = item.delta
                              val ideEntity = it.editorEntity
                              // listOfNotNull turns a null result from deltaNavigationParameters
                              // into an empty list, not a list holding null.
                              listOfNotNull(delta.deltaNavigationParameters(ideEntity))
                            }), GitActionId.GitRevert.id)
          })
          if (item.status != VcsStatus.Removed) {
            // Unlike revert, this button has no enabled argument.
            Button(style = style, icon = IconKeys.edit, modifier = Modifier.tooltip("Edit", NavigationActionId.Navigate.id), onClick = {
              performAction(actionContext
                              .put(GitDataKeys.fileStatuses, listOf(item.vcsStatus))
                              .put(FleetDataKeys.files, listOf(ContextFile(fileAddress = item.fileAddress, fileType = ContextFileType.File)))
                              .put(NavigationDataKeys.navigationData, NavigationData(requestFocus = false) {
                                val delta = item.delta
                                val ideEntity = it.editorEntity
                                listOfNotNull(delta.deltaNavigationParameters(ideEntity))
                              }), NavigationActionId.Navigate.id)
            })
          }
        }
      }
      // This is a separate when, so the checkbox also appears in non-detailed rows.
      when (item) {
        is StageableItem -> {
          withTooltip(message = "Add", selectionTrigger = CommonTrigger.Select) {
            // setStagedAction suspends, so the click only launches it in pluginScope and returns
            // without waiting.
            TriStateCheckbox(state = item.staged, onClick = {
              pluginScope.launch { pluginScope.setStagedAction(item) }
            }, modifier = Modifier.tooltip(message = "Add", trigger = CommonTrigger.Toggle), enabled = item.enabled)
          }
        }
      }
    }
  }
}
