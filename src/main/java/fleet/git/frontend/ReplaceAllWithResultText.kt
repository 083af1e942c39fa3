package fleet.git.frontend

import andel.editor.MutableEditor
import andel.editor.replaceAll

/**
 * Replaces an editor's whole document with a string copy of the conflict diff's current
 * result-editor text.
 */
internal class ReplaceAllWithResultText(private val conflictDiff: GitConflictDiffEntity) : (MutableEditor) -> Unit {
  override fun invoke(edit: MutableEditor) {
    edit.document.replaceAll(
      conflictDiff.resultEditor.document.text.charSequence().toString()
    )
  }
}
