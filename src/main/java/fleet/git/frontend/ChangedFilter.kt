/*
 * Predicate that accepts file statuses whose simplified status is neither Unchanged nor Conflict.
 */
package fleet.git.frontend

import fleet.git.protocol.GitFileStatus

private object ChangedFilter : Function1<FileStatusEntity, Boolean> {
  override fun invoke(status: FileStatusEntity): Boolean =
    status.toSimpleStatus().let { it != GitFileStatus.Unchanged && it != GitFileStatus.Conflict }
}
