/*
 * Builds status-bar data from the editor held by an editor focus element, as a function object
 * that ignores its Noria context.
 */
package fleet.git.frontend

import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.frontend.ui.editor.EditorStatusBarData
import fleet.frontend.ui.editor.editorGlobalStatusBarData
import noria.NoriaContext

internal class EditorStatusBarDataCell(
  private val focusElement: GitDiffDeltaFocusElement,
) : (NoriaContext) -> EditorStatusBarData {

  override fun invoke(context: NoriaContext): EditorStatusBarData {
    // Any focus element other than EditorElement throws ClassCastException at this cast.
    return (focusElement as GitDiffDeltaFocusElement.EditorElement).editor.editorGlobalStatusBarData()
  }
}
