/*
 * Bundles the old and new diff editors and the side-by-side diff into a Triple, and caches it by
 * file path in the delta's parent changes when that entity still exists.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import fleet.diff.SideBySideDiff
import fleet.diff.frontend.path

internal class DiffPairChange(
  private val oldEditor: DiffEditorWithRevision?,
  private val newEditor: DiffEditorWithRevision?,
  private val diff: SideBySideDiff?,
  private val delta: GitCommitDelta,
) : (ChangeScope) -> Triple<DiffEditorWithRevision?, DiffEditorWithRevision?, SideBySideDiff?> {
  override fun invoke(change: ChangeScope): Triple<DiffEditorWithRevision?, DiffEditorWithRevision?, SideBySideDiff?> {
    val t = Triple(
      first = oldEditor,
      second = newEditor,
      third = diff,
    )
    // If the parent changes entity is gone, caching is skipped, but the Triple is still returned.
    if (delta.parentChanges.exists()) {
      with(change) {
        val parentChanges = delta.parentChanges
        parentChanges.contents += delta.path to t
      }
    }
    return t
  }
}
