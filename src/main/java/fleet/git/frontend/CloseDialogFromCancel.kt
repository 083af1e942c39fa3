/*
 * Closes the given dialog inside a ChangeScope; CancelButtonClick schedules it when Cancel is
 * clicked.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

import fleet.frontend.layout.closeDialog

internal class CloseDialogFromCancel(private val dialog: GitBranchSetRemoteDialog) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    changeScope.closeDialog(dialog)
  }
}
