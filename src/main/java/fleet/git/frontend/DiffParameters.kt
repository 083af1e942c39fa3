/*
 * Holds a document, its HEAD and staged documents, their texts and a conflict; stagedDocument,
 * headText, stagedText and conflict are nullable.
 */
package fleet.git.frontend

import andel.text.Text

import fleet.common.document.DocumentEntity

internal data class DiffParameters(
  val document: DocumentEntity,
  val headDocument: DocumentEntity,
  val stagedDocument: DocumentEntity?,
  val text: Text,
  val headText: Text?,
  val stagedText: Text?,
  val conflict: ConflictEntity?,
)
