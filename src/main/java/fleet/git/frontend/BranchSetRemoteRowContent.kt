/*
 * Lays out the dialog's input row: a remote drop-down with a spacer when there are several
 * remotes, then the branch-name text field. Pressing confirm in the field calls onConfirm through
 * BranchSetRemoteInputConfirm, and the field's text lives in branchNameState.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import noria.NoriaContext
import noria.StateCell
import noria.model.components.TextInputData
import noria.ui.components.dropDownList
import noria.ui.components.textInput
import noria.ui.components.textInputModel
import noria.ui.events.HandlerScope

internal class BranchSetRemoteRowContent(
  private val remotes: List<String>,
  private val selectedRemote: StateCell<String>,
  private val branchNameState: StateCell<TextInputData>,
  private val onConfirm: (HandlerScope) -> Unit,
  private val inputFocusRequester: FocusRequester,
) : (RowScope) -> Unit {
  override fun invoke(rowScope: RowScope) {
    with(rowScope as NoriaContext) {

      // Remote selector (only if multiple remotes)
      if (remotes.size > 1) {
        dropDownList(
          options = remotes,
          currentOption = selectedRemote,
        )

        Spacer(modifier = Modifier.width(4.dp))
      }

      // The focusRequester modifier lets the caller move keyboard focus into this field through
      // inputFocusRequester.
      textInput(
        model = textInputModel(
          state = branchNameState,
          onConfirm = BranchSetRemoteInputConfirm(onConfirm),
        ),
        modifier = Modifier.focusRequester(inputFocusRequester)
      )
    }
  }
}
