/*
 * Bundles a repository, its HEAD id, a document, that document's file entity and a canonical file
 * address, where every field but the document may be null.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.document.DocumentFileEntity
import fleet.git.protocol.Oid

internal data class DocumentContentFromHeadData(
  val repository: RepositoryEntity?,
  val headId: Oid?,
  val documentEntity: DocumentEntity,
  val documentFileEntity: DocumentFileEntity?,
  val canonicalFileAddress: FileAddress?,
)
