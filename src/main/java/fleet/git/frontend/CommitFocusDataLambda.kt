/*
 * Publishes the commit editor model and its spinner cell into focus data only when something is
 * selected and there are no conflicts.
 */
package fleet.git.frontend

import fleet.compose.foundation.FocusDataContext
import noria.StateCell
import noria.ui.components.editor.EditorModel

internal class CommitFocusDataLambda(
  private val selectedCount: Int,
  private val conflictsCount: Int,
  private val commitEditorModel: EditorModel,
  private val spinner: StateCell<Boolean>,
) : (FocusDataContext) -> Unit {
  override fun invoke(focusData: FocusDataContext) {
    // For example, 2 selected with 0 conflicts puts both keys, while 2 selected with 1 conflict,
    // or 0 selected, puts neither.
    if (selectedCount > 0 && conflictsCount == 0) {
      focusData.put(GitDataKeys.commitEditorModel, commitEditorModel)
      focusData.put(GitDataKeys.commitEditorSpinner, spinner)
    }
  }
}
