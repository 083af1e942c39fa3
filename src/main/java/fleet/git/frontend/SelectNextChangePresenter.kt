/*
 * Offers a next-change callback only when the editor's document has a recorded HEAD diff with at
 * least one changed fragment; otherwise no callback is registered. The fragment check happens at
 * presentation time, while the callback reads the editor again inside withEntities before moving
 * the selection.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.lookupOne

import fleet.common.document.EditorEntity
import fleet.diff.frontend.selectNextChange
import fleet.kernel.plugins.PluginScope
import fleet.kernel.withEntities

import kotlinx.coroutines.launch

import noria.model.PresenterScope
import noria.model.Requirement

internal class SelectNextChangePresenter(
  private val editor: Requirement<EditorEntity>,
  private val pluginScope: PluginScope,
) : (PresenterScope) -> Unit {
  override fun invoke(scope: PresenterScope) {
    val editorDocumentId = scope.getValue(editor).document
    // lookupOne gives null when no GitDocumentHeadDiff refers to this document, and the checks
    // below then skip the callback.
    val document = lookupOne(GitDocumentHeadDiff::document, editorDocumentId)
    val headDiff = document?.headDiff
    val changedLines = headDiff?.diff?.fragments
    if (headDiff != null && changedLines != null && changedLines.isNotEmpty()) {
      scope.callback {
        coroutineScope.launch {
          val locEditor = getValue(editor)
          withEntities(locEditor) {
            val locEditor = getValue(editor)
            // backward = false moves to the following change.
            selectNextChange(
              pluginScope,
              headDiff,
              locEditor,
              backward = false
            )
          }
        }
      }
    }
  }
}
