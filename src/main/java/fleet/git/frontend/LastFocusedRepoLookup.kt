/*
 * Finds the worktree address of the repository behind the last focused editor view's document.
 * Returns null when there is no such view or a step in the chain is null.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.layout.lastFocusedView
import fleet.frontend.navigation.editorViewTypeId
import noria.NoriaContext

internal object LastFocusedRepoLookup : (NoriaContext) -> FileAddress? {
  override fun invoke(context: NoriaContext): FileAddress? {
    return (lastFocusedView(editorViewTypeId)?.userEntity as EditorLayoutEntity?)
      ?.document?.getRepository()?.getWorktree()
  }
}
