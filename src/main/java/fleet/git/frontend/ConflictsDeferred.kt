/*
 * Parses merge conflicts from the document text only when a conflict entity is given; otherwise it
 * returns an empty list.
 */
package fleet.git.frontend

import andel.text.Text

import fleet.diff.MergeConflict
import fleet.diff.parseConflicts

suspend fun conflictsDeferred(conflict: ConflictEntity?,
                              documentText: Text): List<MergeConflict> {
  return if (conflict != null) {
    parseConflicts(documentText)
  }
  else {
    emptyList()
  }
}
