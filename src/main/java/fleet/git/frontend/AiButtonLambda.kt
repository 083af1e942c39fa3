/*
 * Renders a trailing AI button only when aiPresent() is true, keeping a Boolean spinner state that
 * starts as false through SpinnerInitialValue. The same spinner cell goes both to aiButtonView
 * and, through CommitFocusDataLambda, into the button's focus data, so the view and the focus data
 * share one cell.
 */
package fleet.git.frontend

import androidx.compose.ui.Modifier
import fleet.common.ai.aiPresent
import fleet.compose.foundation.FocusDataContext
import fleet.compose.foundation.focusData
import noria.NoriaContext
import noria.impl.Runtime
import noria.state
import noria.ui.components.editor.EditorModel

internal class AiButtonLambda(
  private val selectedCount: Int,
  private val conflictsCount: Int,
  private val commitEditorModel: EditorModel,
) : (NoriaContext) -> Unit {
  override fun invoke(noriaContext: NoriaContext) {
    // When AI is absent, nothing is emitted and no scope is entered.
    if (aiPresent()) {
      Runtime.enterScope(noriaContext, 42)
      val spinner = state(noriaContext, SpinnerInitialValue)
      Runtime.exitScope(noriaContext)
      Runtime.enterScope(noriaContext, 43)
      noriaContext.aiButtonView(spinner, selectedCount, conflictsCount, Modifier.focusData(
        Runtime.closure(
          arrayOf<Any?>(selectedCount, conflictsCount, commitEditorModel, spinner),
          CommitFocusDataLambda(selectedCount, conflictsCount, commitEditorModel, spinner)
        ) as (FocusDataContext) -> Unit))
      Runtime.exitScope(noriaContext)
    }
  }
}
