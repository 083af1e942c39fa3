/*
 * Returns the EditorEntity stored under EditorEntityKey in the editor data's metadata, reading the
 * state fresh on every call.
 */
package fleet.git.frontend

import androidx.compose.runtime.State

import fleet.common.document.EditorEntity
import fleet.frontend.ui.editor.EditorEntityKey

import noria.NoriaContext
import noria.ui.components.editor.EditorData

class EditorEntityLookup(private val editorDataState: State<EditorData>) : Function1<NoriaContext, EditorEntity?> {

  override fun invoke(context: NoriaContext): EditorEntity? {
    return editorDataState.value.meta[EditorEntityKey]
  }

}
