/*
 * Pairs a diff editor with a revision Oid that may be null.
 */
package fleet.git.frontend

import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.diff.frontend.DiffEditorEntity
import fleet.git.protocol.Oid

data class DiffEditorWithRevision(val diffEditor: DiffEditorEntity, val revision: Oid?) {
  /**
   * Both getters read through diffEditor on each access, so data-class equality ignores them.
   */
  val editor: EditorEntity get() = diffEditor.editor
  val document: DocumentEntity get() = diffEditor.document
}
