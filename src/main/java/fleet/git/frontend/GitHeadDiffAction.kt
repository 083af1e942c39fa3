/*
 * Presents a jump-to-next-change action for the required editor's document. The callback is
 * registered only when that document has a head diff with at least one fragment. Performing it
 * launches a coroutine that selects the next change.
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

internal class GitHeadDiffAction(
  private val editor: Requirement<EditorEntity>,
  private val pluginScope: PluginScope,
) : (PresenterScope) -> Unit {
  override fun invoke(presenterScope: PresenterScope) {
    val headDiff = lookupOne(GitDocumentHeadDiff::document, presenterScope.getValue(editor).document)?.headDiff
    // A null head diff, diff or fragment list gives false here, so no callback is registered.
    val hasNext = headDiff?.diff?.fragments?.isNotEmpty() == true
    presenterScope.apply {
      if (headDiff != null && hasNext) {
        callback { performScope ->
          performScope.coroutineScope.launch {
            // The editor is resolved again from the perform scope, but the head diff passed on is
            // the one captured while presenting.
            withEntities(performScope.getValue(editor)) {
              selectNextChange(pluginScope, headDiff, performScope.getValue(editor), true)
            }
          }
        }
      }
    }
  }
}
