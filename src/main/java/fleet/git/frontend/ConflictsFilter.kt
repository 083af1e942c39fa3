/*
 * Predicate that accepts only file statuses whose simplified status is Conflict.
 */
package fleet.git.frontend

import fleet.git.protocol.GitFileStatus

private object ConflictsFilter : Function1<FileStatusEntity, Boolean> {
  override fun invoke(status: FileStatusEntity): Boolean = status.run { toSimpleStatus() == GitFileStatus.Conflict }
}
