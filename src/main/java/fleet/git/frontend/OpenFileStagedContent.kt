/*
 * For each address backed by an open document that has a diff, loads the blob's text, unless the
 * existing staged entity already records that blob. Blobs that fail to load are left out of the
 * result.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.common.document.DocumentFileEntity
import fleet.git.common.GitBinary

internal suspend fun GitBinary.loadOpenFileStagedContent(
  blobs: Map<FileAddress, String>,
  existingStageEntities: Map<FileAddress, GitStagedDocumentContentEntity>,
  repository: RepositoryEntity,
): Map<FileAddress, String> = buildMap {
  for ((address, blob) in blobs) {
    val documentEntity = lookupOne(DocumentFileEntity::fileAddress, address)?.document
    if (documentEntity != null) {
      val hasDiff = lookup(GitDocumentDiff::document, documentEntity).isNotEmpty()
      val stagedEntity = existingStageEntities[address]
      // A missing staged entity, or one recording a different gitBlob, triggers a load. A matching
      // blob means nothing is loaded for that address.
      if (hasDiff && (stagedEntity == null || stagedEntity.gitBlob != blob)) {
        val content = loadBlob(this@loadOpenFileStagedContent, repository, blob)
        if (content != null) {
          put(address, content)
        }
      }
    }
  }
}
