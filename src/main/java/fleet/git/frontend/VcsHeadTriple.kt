/*
 * Builds a triple of the working document, its VCS base document and, when staged content exists
 * for its file address, the current staged document.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.lookupOne

import fleet.common.document.DocumentEntity
import fleet.common.document.getDocumentFileEntity

internal object VcsHeadTriple : (DocumentEntity) -> Triple<DocumentEntity, DocumentEntity, DocumentEntity?> {
  override fun invoke(document: DocumentEntity): Triple<DocumentEntity, DocumentEntity, DocumentEntity?> {
    // Both assertions throw when the document lacks a VCS head or a VCS document, which is exactly
    // what HasVcsDocument tests.
    val base = document.vcsHead!!.vcsDocument!!
    val fileAddress = getDocumentFileEntity(document)?.fileAddress
    val stagedDocumentContent =
      if (fileAddress != null) lookupOne(GitStagedDocumentContentEntity::address, fileAddress) else null
    val currentTriple =
      stagedDocumentContent?.let {
        // Uses the git index copy when it exists and its time is not older, e.g. speculative 5 and
        // git 7 pick the git document.
        if (it.speculativeDocumentIndexMTime <= it.gitDocumentIndexMTime && it.gitDocument != null) it.gitDocument else it.speculativeDocument
      }
    return Triple(document, base, currentTriple)
  }
}
