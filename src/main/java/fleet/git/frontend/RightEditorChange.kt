/*
 * Within a change scope, creates the right-side diff editor entity for a commit delta, attaches it
 * to the delta's parent changes, and names it from the delta's id.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.document.EditorEntity
import fleet.diff.frontend.DiffEditorEntity
import fleet.diff.frontend.createDiffEditorEntity
import fleet.diff.frontend.id

internal class RightEditorChange(
  private val delta: GitCommitDelta,
  private val editor: EditorEntity,
) : (ChangeScope) -> DiffEditorEntity {
  override fun invoke(change: ChangeScope): DiffEditorEntity {
    return change.createDiffEditorEntity(
      delta.parentChanges,
      "delta-${delta.id}/right-editor",
      editor,
    )
  }
}
