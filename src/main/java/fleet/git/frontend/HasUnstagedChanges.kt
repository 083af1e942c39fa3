/*
 * Predicate that is true when the entity's unstaged status is anything but Unchanged.
 */
package fleet.git.frontend

import fleet.git.protocol.GitFileStatus

private object HasUnstagedChanges : Function1<FileStatusEntity, Boolean> {
  override fun invoke(it: FileStatusEntity): Boolean = it.unstaged.status != GitFileStatus.Unchanged
}
