/*
 * Builds DiffParameters from a working, head and optional staged document, capturing each
 * document's current text and the conflict value of the working file's address.
 */
package fleet.git.frontend

import fleet.common.document.DocumentEntity
import fleet.common.document.getDocumentFileEntity

internal object DiffParametersMapper : (Triple<DocumentEntity, DocumentEntity, DocumentEntity?>) -> DiffParameters {
  override fun invoke(params: Triple<DocumentEntity, DocumentEntity, DocumentEntity?>): DiffParameters {
    val (document, head, staged) = params
    val rhizomeDocument = getDocumentFileEntity(document)
    // Null when the document has no file entity, so conflict is then passed as null.
    val documentAddress = rhizomeDocument?.fileAddress
    return DiffParameters(
      document,
      head,
      staged,
      document.text,
      head.text,
      staged?.text,
      documentAddress?.conflict
    )
  }
}
