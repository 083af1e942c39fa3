/*
 * Updates a staged entity's git document inside a database change, building its text from the
 * given string content.
 */
package fleet.git.frontend

import andel.text.Text
import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.FileAddress

private class StagedFileContentUpdate(
  private val staged: GitStagedDocumentContentEntity,
  private val address: FileAddress,
  private val content: String,
) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    // The entity keeps whatever createOrUpdate returns, given its current document, the address
    // and the new text.
    staged.gitDocument = changeScope.createOrUpdate(staged.gitDocument, address, Text.makeText(content))
  }
}
