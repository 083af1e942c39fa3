/*
 * Closes the captured dialog inside a ChangeScope; pushBranch passes it to change once the push
 * command has been submitted.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

import fleet.frontend.layout.closeDialog

/** Local class to capture dialog parameter */
internal class CloseDialogAfterPush(
  private val dialog: GitBranchSetRemoteDialog,
) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    changeScope.closeDialog(dialog)
  }
}
