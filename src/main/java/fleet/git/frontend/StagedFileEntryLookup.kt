/*
 * Maps a document to its file address, paired with the staged-content entity stored for that
 * address.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.document.getDocumentFileEntity

internal object StagedFileEntryLookup :
  (DocumentEntity) -> Pair<FileAddress, GitStagedDocumentContentEntity>? {
  override fun invoke(documentEntity: DocumentEntity): Pair<FileAddress, GitStagedDocumentContentEntity>? {
    // Yields null when the document has no file entity or address, or when no staged entity exists
    // for it.
    return documentEntity.getDocumentFileEntity()?.fileAddress?.let { address ->
      val stagedEntity = lookupOne(GitStagedDocumentContentEntity::address, address)
      stagedEntity?.let { address to it }
    }
  }

}
