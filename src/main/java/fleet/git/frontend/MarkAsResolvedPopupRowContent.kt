package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.UiText
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.NoriaContext

/**
 * Row of the mark-as-resolved popup: a note, a button that marks the file resolved (writes the result
 * to the file and stages it) and a button that closes the popup.
 */
internal class MarkAsResolvedPopupRowContent(
  private val conflictDiff: GitConflictDiffEntity,
  private val pluginScope: PluginScope,
  private val popup: GitConflictMarkResolvedPopup,
) : (RowScope) -> Unit {
  override fun invoke(rowScope: RowScope) {
    // The cast assumes the row scope is also a NoriaContext; any other scope throws here.
    val context = rowScope as NoriaContext
    context.UiText("All conflicts are resolved")
    context.Button(text = "Mark as Resolved") {
      // Each button runs its work as a saga on the entity it acts on, the diff or the popup.
      pluginScope.saga(conflictDiff) {
        conflictDiff.markAsResolved()
      }
    }
    context.Button(text = "Close") {
      pluginScope.saga(popup) {
        change { popup.closed = true }
      }
    }
  }
}
