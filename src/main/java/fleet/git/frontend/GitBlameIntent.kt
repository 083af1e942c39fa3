/*
 * Builds an intent presenter that toggles git blame for the focused editor. It prefers a blameable
 * editor, which supplies its own repository and commit, and otherwise falls back to a plain editor
 * whose document resolves to a repository.
 */
package fleet.git.frontend

import fleet.common.document.EditorEntity
import fleet.common.document.getDocumentFileEntity
import fleet.common.document.getLocation
import fleet.frontend.actions.IntentPresenterScope
import fleet.kernel.plugins.ContributionScope
import noria.model.Requirement

fun gitBlameIntent(
  blameableEditorRequirement: Requirement<GitBlameableEditor>,
  editorRequirement: Requirement<EditorEntity>,
  contributionScope: ContributionScope,
): (IntentPresenterScope) -> Unit {
  return { intentDynamic ->
    val blameableEditor = intentDynamic.getValue(blameableEditorRequirement)
    val editor = intentDynamic.getValue(editorRequirement)
    // The blameable branch is checked first, so it wins when both requirements resolve; if neither
    // yields a location or repository, no callback is registered.
    when {
      blameableEditor != null -> {
        val location = getLocation(blameableEditor.editor.document)
        if (location != null) {
          intentDynamic.intentCallback(contributionScope.contributorScope) {
            toggleGitBlame(this, blameableEditor.editor, blameableEditor.repository, location.fileAddress, blameableEditor.commit)
          }
        }
      }
      editor != null -> {
        val repository = editor.document.getRepository()
        if (repository != null) {
          intentDynamic.intentCallback(contributionScope.contributorScope) {
            // Unlike the blameable path, this passes null for the commit.
            toggleGitBlame(this, editor, repository, getDocumentFileEntity(editor.document)!!.fileAddress, null)
          }
        }
      }
    }
  }
}
