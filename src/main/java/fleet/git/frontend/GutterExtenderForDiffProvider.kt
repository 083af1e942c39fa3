/*
 * Builds a gutter extender for a diff editor. It resolves the editor entity from the editor state
 * through a memoized EditorEntityLookup. When an entity exists, it wraps a DiffViewportProvider
 * given the diff, that entity and the excluded fragment set.
 */
package fleet.git.frontend

import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import fleet.common.document.EditorEntity
import fleet.diff.frontend.DocumentDiff
import fleet.frontend.ui.editor.GutterExtender
import noria.NoriaContext
import noria.memo
import noria.ui.components.editor.EditorData

internal class GutterExtenderForDiffProvider(private val documentDiff: DocumentDiff?, val excludeFragments: Set<Int>) : (NoriaContext, State<EditorData>) -> GutterExtender? {
    override fun invoke(scope: NoriaContext, editorDataState: State<EditorData>): GutterExtender? {
        val editorEntity: EditorEntity? = scope.memo(EditorEntityLookup(editorDataState))
        // Without an entity, no extender is offered and null is returned.
        return if (editorEntity != null) {
            GutterExtender(0.dp, DiffViewportProvider(editorDataState, documentDiff, editorEntity, excludeFragments))
        }
        else null
    }
}
