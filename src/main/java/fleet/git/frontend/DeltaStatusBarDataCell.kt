/*
 * Builds status-bar data for a diff delta from its file address, as a function object that ignores
 * its Noria context.
 */
package fleet.git.frontend

import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.frontend.ui.editor.EditorStatusBarData
import fleet.frontend.ui.editor.plainEditorGlobalStatusBarData
import noria.NoriaContext

internal class DeltaStatusBarDataCell(
  private val focusElement: GitDiffDeltaFocusElement,
) : (NoriaContext) -> EditorStatusBarData {

  override fun invoke(context: NoriaContext): EditorStatusBarData {
    // Any focus element other than Delta throws ClassCastException at this cast.
    return plainEditorGlobalStatusBarData((focusElement as GitDiffDeltaFocusElement.Delta).fileAddress)
  }
}
