package fleet.git.frontend

import andel.text.LineEnding
import fleet.common.document.DocumentEntity
import fleet.diff.frontend.DiffEditorEntity
import fleet.kernel.queryAsFlow
import kotlinx.coroutines.flow.first

/**
 * Suspends until the working-copy editor's document has a non-null vcsHead, then returns that
 * head's document and line ending.
 */
internal suspend fun loadVcsContentPair(workingCopyEditor: DiffEditorEntity): Pair<DocumentEntity?, LineEnding?> {
  return requireNotNull(queryAsFlow {
      workingCopyEditor.document.vcsHead
    }.first { it != null }).let {
      it.vcsDocument to it.vcsLineEnding
    }
}
