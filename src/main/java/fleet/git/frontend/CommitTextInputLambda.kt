/*
 * Renders the multi-line commit message input with the AI button as its trailing content. The
 * default text input style is read first. When aiPresent() is true, its padding is rebuilt from
 * the resolved start, top, end and bottom values, with left-to-right used for the horizontal
 * sides. The placeholder names the shortcut bound to CommonTrigger.ConfirmDialog. The selection
 * and conflict counts are not used here directly; they are passed on to AiButtonLambda, which
 * decides whether focus data is published.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.LayoutDirection
import fleet.common.ai.aiPresent
import noria.NoriaContext
import noria.impl.Runtime
import noria.model.CommonTrigger
import noria.ui.components.defaultTextInputStyle
import noria.ui.components.simplePlaceholderBuilder
import noria.ui.components.textInput
import noria.ui.components.triggerToShortcut
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel

internal class CommitTextInputLambda(
  private val commitEditorModel: EditorModel,
  private val commitEditorData: EditorData,
  private val selectedCount: Int,
  private val conflictsCount: Int,
) : (BoxScope) -> Unit {
  override fun invoke(boxScope: BoxScope) {
    Runtime.enterScope(boxScope, 41)
    val defaultStyle = boxScope.defaultTextInputStyle()
    Runtime.exitScope(boxScope)
    val style = if (aiPresent()) {
      defaultStyle.copy(
        padding = PaddingValues(
          start = defaultStyle.padding.calculateStartPadding(LayoutDirection.Ltr),
          top = defaultStyle.padding.calculateTopPadding(),
          end = defaultStyle.padding.calculateEndPadding(LayoutDirection.Ltr),
          bottom = defaultStyle.padding.calculateBottomPadding(),
        )
      )
    }
    else defaultStyle

    val placeholder = simplePlaceholderBuilder(
      text = "Commit message, press ${boxScope.triggerToShortcut(CommonTrigger.ConfirmDialog)} to commit"
    )

    Runtime.enterScope(boxScope, 44)
    // A maxLines of Int.MAX_VALUE puts no practical limit on how many lines the message takes, and
    // the content is aligned to the top.
    boxScope.textInput(
      model = commitEditorModel,
      data = commitEditorData,
      maxLines = Int.MAX_VALUE,
      placeholder = placeholder,
      trailing = Runtime.closure(
        arrayOf<Any?>(selectedCount, conflictsCount, commitEditorModel),
        AiButtonLambda(selectedCount, conflictsCount, commitEditorModel)
      ) as (NoriaContext) -> Unit,
      verticalAlignment = Alignment.Top,
      style = style,
    )
    Runtime.exitScope(boxScope)
  }
}
