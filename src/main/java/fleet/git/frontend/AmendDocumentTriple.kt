/*
 * Resolves an AmendDocument into its working copy, its amend copy and, when the working copy's
 * file has staged content, the staged document.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.lookupOne
import fleet.common.document.DocumentEntity
import fleet.common.document.getDocumentFileEntity

internal object AmendDocumentTriple : (AmendDocument) -> Triple<DocumentEntity, DocumentEntity, DocumentEntity?> {
  override fun invoke(doc: AmendDocument): Triple<DocumentEntity, DocumentEntity, DocumentEntity?> {
    val stagedContent = doc.workingCopy.getDocumentFileEntity()?.fileAddress?.let {
      lookupOne(GitStagedDocumentContentEntity::address, it)
    }
    val staged = with(stagedContent) {
      when {
        this == null -> null
        // The git document is used when the speculative mtime is not newer, for example 5 against
        // 7; at 9 against 7, or with no git document, the speculative one is used.
        this.speculativeDocumentIndexMTime <= this.gitDocumentIndexMTime && this.gitDocument != null -> this.gitDocument
        else -> this.speculativeDocument
      }
    }
    return Triple(doc.workingCopy, doc.amendCopy, staged)
  }
}
