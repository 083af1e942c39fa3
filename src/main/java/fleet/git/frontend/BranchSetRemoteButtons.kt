/*
 * Draws the dialog's two buttons. Cancel gets a CancelButtonClick, which schedules closing the
 * dialog, while Push runs the supplied onConfirm.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope

import fleet.compose.theme.components.Button
import fleet.compose.theme.components.PrimaryButton
import fleet.kernel.plugins.PluginScope

import noria.NoriaContext
import noria.StateCell
import noria.model.components.TextInputData
import noria.ui.events.HandlerScope

internal class BranchSetRemoteButtons(
  private val pluginScope: PluginScope,
  private val dialog: GitBranchSetRemoteDialog,
  private val branchNameState: StateCell<TextInputData>,
  private val onConfirm: (HandlerScope) -> Unit,
) : (RowScope) -> Unit {
  override fun invoke(rowScope: RowScope) {
    with(rowScope as NoriaContext) {

      Button(
        text = "Cancel",
        onClick = CancelButtonClick(pluginScope, dialog),
      )

      PrimaryButton(
        text = "Push",
        isEnabled = read(branchNameState).content.isNotBlank(),
        onClick = onConfirm,
      )
    }
  }
}
