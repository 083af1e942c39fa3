/*
 * Change applied inside a ChangeScope that closes the given GitSetUserDialogEntity through the
 * layout closeDialog call.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

import fleet.frontend.layout.closeDialog

internal class CloseDialogChange(
  private val dialog: GitSetUserDialogEntity,
) : (ChangeScope) -> Unit {
  override fun invoke(_context: ChangeScope) {
    _context.closeDialog(dialog)
  }
}
