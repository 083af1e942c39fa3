/*
 * Supplies the per-editor content block that diffSideEditorView calls. It forwards the editor
 * data, model, gutter side and optional gutter extender straight to editorWithGutterView inside
 * one scope pair.
 */
package fleet.git.frontend

import androidx.compose.runtime.State
import fleet.frontend.ui.editor.GutterExtenderProvider
import fleet.frontend.ui.editor.GutterSide
import fleet.frontend.ui.editor.editorWithGutterView
import noria.NoriaContext
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel

/**
 * Being a stateless object, a single instance serves every call with nothing captured.
 */
internal object SideEditorLambda : (NoriaContext, State<EditorData>, EditorModel, GutterSide, GutterExtenderProvider?) -> Unit {
    override fun invoke(context: NoriaContext, data: State<EditorData>, model: EditorModel, side: GutterSide, extender: GutterExtenderProvider?) {
        noria.impl.Runtime.enterScope(context, 185)
        context.editorWithGutterView(model = model,
                                     data = data,
                                     gutterSide = side,
                                     extender = extender)
        noria.impl.Runtime.exitScope(context)
    }
}
