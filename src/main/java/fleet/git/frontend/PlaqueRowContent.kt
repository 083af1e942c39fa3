package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import fleet.api.FileAddress
import fleet.api.name
import fleet.api.parent
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.compose.theme.theme
import fleet.compose.theme.keys.ThemeKeys
import fleet.diff.frontend.MovedFileAddress
import fleet.diff.frontend.RelativePath
import fleet.diff.frontend.path
import fleet.frontend.fsd.fileIcon
import fleet.frontend.icons.IconKeys
import fleet.frontend.navigation.NavigationActionId
import fleet.frontend.statusIcon
import fleet.frontend.ui.components.ActionGhostButton
import fleet.git.protocol.GitFileStatus
import kotlin.Unit

/**
 * Row body for a changed file: status icon, file icon, name, parent path, the old path for moves,
 * and an Edit button.
 */
private class PlaqueRowContent(
  private val delta: GitDelta,
  private val file: FileAddress,
) : (RowScope) -> Unit {
  override fun invoke(scope: RowScope) {
    // Statuses without an icon render nothing rather than a placeholder.
    statusIcon(delta.vcsStatus)?.let {
      scope.Icon(icon = it)
    }
    scope.Icon(icon = file.fileIcon())
    scope.UiText(
      text = file.name)
    file.parent()?.let {
      scope.RelativePath(it, delta.repository.worktree)
    }
    // Old path is shown only for moves that carry one; a Moved delta with null oldPath renders
    // like any other change.
    if (delta.status == GitFileStatus.Moved) {
      delta.oldPath?.let {
        scope.MovedFileAddress(
          delta.path,
          it,
          delta.repository.worktree,
          scope.theme[ThemeKeys.textPrimary],
          scope.theme[ThemeKeys.textDimmed]
        )
      }
    }
    // A removed file no longer exists in the worktree, so no Edit button is offered.
    if (delta.status != GitFileStatus.Removed) {
      scope.ActionGhostButton(NavigationActionId.Navigate.id, icon = IconKeys.edit,
        text = "Edit", onClick = EditDeltaAction(delta))
    }
  }
}
