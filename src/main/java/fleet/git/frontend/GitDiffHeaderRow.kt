/*
 * Draws a header row with a tri-state checkbox and a staged/total file count for a set of changes.
 * Clicking the checkbox launches a saga that toggles the status of all those changes.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.checkbox.CheckboxState
import fleet.compose.theme.components.checkbox.TriStateCheckbox
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga

internal class GitDiffHeaderRow(
  private val staged: Int,
  private val count: Int,
  private val changes: List<FileStatusEntity>,
  private val pluginScope: PluginScope,
) : (RowScope) -> Unit {

  override fun invoke(rowScope: RowScope) = with(rowScope) {
    // For example, 0 of 5 staged gives Unchecked, 5 of 5 gives Checked, and 2 of 5 gives Partial.
    val state = when (staged) {
      0 -> CheckboxState.Unchecked
      count -> CheckboxState.Checked
      else -> CheckboxState.Partial
    }

    // True only when no change's repository is locked, and this value enables the checkbox.
    val locked = changes.all { !it.repo.locked }

    TriStateCheckbox(
      state = state,
      onStateChange = {
        pluginScope.saga {
          // Passes true unless every counted file is staged.
          toggleStatus(changes, staged != count)
        }
      },
      enabled = locked
    )

    Spacer(Modifier.width(8.dp))

    UiText(
      text = "$staged/$count files",
      color = theme[ThemeKeys.textDimmed]
    )
  }
}
