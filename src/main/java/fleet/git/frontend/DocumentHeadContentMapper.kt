/*
 * Collects the repository, HEAD commit id, document, file entity and canonical address that are
 * needed to load a document's HEAD content.
 */
package fleet.git.frontend

import fleet.common.document.DocumentEntity
import fleet.common.document.getDocumentFileEntity

internal object DocumentHeadContentMapper : (DocumentEntity) -> DocumentContentFromHeadData {
  override fun invoke(document: DocumentEntity): DocumentContentFromHeadData {
    val repository = document.getRepository()
    // This is null when the document has no repository, HEAD or commit.
    val headOid = document.getRepository()?.head?.commit()?.id
    return DocumentContentFromHeadData(
      repository,
      headOid,
      document,
      document.getDocumentFileEntity(),
      document.getDocumentFileEntity()?.canonicalAddress
    )
  }
}
