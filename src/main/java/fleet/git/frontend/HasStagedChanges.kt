/*
 * Predicate that is true when the entity's staged status is anything but Unchanged.
 */
package fleet.git.frontend

import fleet.git.protocol.GitFileStatus

private object HasStagedChanges : Function1<FileStatusEntity, Boolean> {
  override fun invoke(it: FileStatusEntity): Boolean = it.staged.status != GitFileStatus.Unchanged
}
