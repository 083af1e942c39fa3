/*
 * Returns the editor entity stored under EditorEntityKey in the current editor data's metadata,
 * ignoring the context argument.
 */
package fleet.git.frontend

import androidx.compose.runtime.State
import fleet.common.document.EditorEntity
import fleet.frontend.ui.editor.EditorEntityKey
import noria.NoriaContext
import noria.ui.components.editor.EditorData

private class EditorEntityMemo(
  private val editorDataState: State<EditorData>,
) : (NoriaContext) -> EditorEntity? {
  override fun invoke(context: NoriaContext): EditorEntity? {
    return editorDataState.value.meta[EditorEntityKey]
  }
}
