/*
 * Renders the changes tree view for a commit's file tree model and passes an empty deltas list.
 */
package fleet.git.frontend

import fleet.diff.frontend.changesTreeView
import noria.NoriaContext
import noria.ui.components.tree.TreeModel

class CommitDeltasContent(
  private val commitFilesModel: TreeModel<Any>
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    with(context) {
      changesTreeView(
        commitFilesModel,
        deltas = emptyList()
      )
    }
  }
}
