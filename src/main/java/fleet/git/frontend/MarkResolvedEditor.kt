/*
 * Change block that edits the given working copy editor with ReplaceAllWithResultText;
 * markFilesResolved applies one for each file it takes.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.document.EditorEntity
import fleet.frontend.editor.edit

internal class MarkResolvedEditor(
    private val editor: EditorEntity,
    private val conflictDiff: GitConflictDiffEntity,
) : (ChangeScope) -> Unit {
    override fun invoke(change: ChangeScope) {
        editor.edit(change, ReplaceAllWithResultText(conflictDiff))
    }
}
