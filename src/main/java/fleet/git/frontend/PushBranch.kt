package fleet.git.frontend

import fleet.kernel.change

/**
 * The dialog closes only if submit returns normally; if it throws, the close is skipped and the
 * dialog stays open.
 */
internal suspend fun pushBranch(dialog: GitBranchSetRemoteDialog, cmd: GitCommand.Push) {
  // Send the push command
  dialog.repository.submit(cmd)

  // Close dialog after successful push
  change(CloseDialogAfterPush(dialog))
}
