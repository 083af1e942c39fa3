/*
 * Wraps the usual editor-with-gutter rendering so that a pending focus flag in the shared result
 * focus state becomes a real focus request before the editor is drawn.
 */
package fleet.git.frontend

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import fleet.frontend.ui.editor.GutterExtenderProvider
import fleet.frontend.ui.editor.GutterSide
import fleet.frontend.ui.editor.editorWithGutterView
import noria.NoriaContext
import noria.StateCell
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel

/**
 * The FocusRequester has to be attached to a focusable element elsewhere for requestFocus to have
 * any effect.
 */
internal class FocusingDiffSideEditorView(private val resultFocusState: StateCell<ResultEditorFocus>,
private val focusRequester: FocusRequester
                                        ): Function5<NoriaContext, State<EditorData>, EditorModel, GutterSide, GutterExtenderProvider?, Unit> {
    override fun invoke(editorScope: NoriaContext,
                        data: State<EditorData>,
                        model: EditorModel,
                        side: GutterSide,
                        extender: GutterExtenderProvider?) {
      // A pending focus request is handed to the editor and then cleared
      if (editorScope.read(resultFocusState).needFocus) {
        focusRequester.requestFocus()
        // Resetting the flag stops later invocations from requesting focus again.
        resultFocusState.setNeedFocus(false)
      }
      // Rendering is the same as the plain editor view, with side and extender passed through
      // unchanged.
      editorScope.editorWithGutterView(data, model, side = side, gutterExtenderProvider = extender)
    }
  
}
