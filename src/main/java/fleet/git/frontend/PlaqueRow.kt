/*
 * Renders one changed file's header row: a tri-state checkbox or an aligned gap, the file icon,
 * its name, its folder relative to the worktree, the old path when the file was moved, and an Edit
 * button. The FileStatusEntity decides whether the checkbox shows and whether the name is dimmed.
 * The GitDelta supplies the paths and the change status.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import fleet.api.FileAddress
import fleet.api.parent
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.checkbox.CheckboxDefaults
import fleet.compose.theme.components.checkbox.TriStateCheckbox
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.diff.frontend.MovedFileAddress
import fleet.diff.frontend.RelativePath
import fleet.diff.frontend.deltaNavigationParameters
import fleet.diff.frontend.path
import fleet.frontend.actions.editorEntity
import fleet.frontend.fsd.fileIcon
import fleet.frontend.icons.IconKeys
import fleet.frontend.navigation.NavigationActionId
import fleet.frontend.navigation.NavigationData
import fleet.frontend.navigation.NavigationDataKeys
import fleet.frontend.ui.components.ActionGhostButton
import fleet.git.protocol.GitFileStatus
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga

internal class PlaqueRow(
  private val fileStatus: FileStatusEntity?,
  private val fileAddress: FileAddress,
  private val delta: GitDelta,
  private val pluginScope: PluginScope,
) : Function1<RowScope, Unit> {
  override fun invoke(row: RowScope) {
    with(row) {
      // Checkbox
      if (fileStatus == null || fileStatus.toSimpleStatus() == GitFileStatus.Conflict) {
        // Files with no status entity, or with a conflict, get an empty spacer sized to the
        // checkbox's padding plus width. This keeps the icon and name aligned with rows that show
        // a checkbox.
        Spacer(Modifier.padding(CheckboxDefaults.boxPadding).width(CheckboxDefaults.size.width))
      }
      else {
        val checkboxState = fileStatus.toCheckboxState()
        // A locked repository keeps the checkbox visible but disabled.
        val enabled = !fileStatus.repo.locked
        // Clicking runs toggleFileStatus in a saga bound to the plugin scope and this file status.
        TriStateCheckbox(
          checkboxState = checkboxState,
          onClick = { saga(pluginScope, fileStatus) { toggleFileStatus(fileStatus) } },
          enabled = enabled
        )
      }
      // Icon
      Icon(iconKey = fileIcon(fileAddress))
      // File name
      val fileNameColor = if (fileStatus?.busy == true) theme[ThemeKeys.textDimmed] else theme[ThemeKeys.textPrimary]
      // The name is dimmed while the status is busy; a null status counts as not busy.
      UiText(text = fileAddress.path.name, color = fileNameColor)
      // File path relative to Worktree
      parent(fileAddress)?.let { parent ->
        RelativePath(parent, delta.repository.worktree)
      }
      // Old path if moved
      delta.oldPath.takeIf { delta.status == GitFileStatus.Moved }
        ?.let { oldFileAddress ->
          MovedFileAddress(source = delta.path,
                           target = oldFileAddress,
                           root = delta.repository.worktree,
                           color = fileNameColor,
                           textDimmedColor = theme[ThemeKeys.textDimmed])
        }
      // Every status except Removed shows the Edit button, Moved included.
      if (delta.status != GitFileStatus.Removed) {
        ActionGhostButton(NavigationActionId.Navigate.id, IconKeys.edit, "Edit") {
          // The navigation is handled in backgroundAction rather than by click. The parameters
          // come from the delta and the current editor entity, and the list is empty when
          // deltaNavigationParameters returns null.
          it.put(
            NavigationDataKeys.navigationData, NavigationData(
              handleClick = false,
              backgroundAction = { listOfNotNull(delta.deltaNavigationParameters(editorEntity)) }
            )
          )
        }
      }
    }
  }
}
