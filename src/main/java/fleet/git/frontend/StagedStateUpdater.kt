package fleet.git.frontend

import andel.text.Text
import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.FileAddress
import fleet.util.logging.KLoggers

private val logger = KLoggers.logger()

/**
 * Callback applied to a staged-content entity; justCreated marks an entity made in this same
 * change, which always takes the given blob and content.
 */
internal class StagedStateUpdater(
  private val blob: String,
  private val indexMTime: Long,
  private val content: String?,
  private val scope: ChangeScope,
  private val address: FileAddress,
) : (GitStagedDocumentContentEntity, Boolean) -> Unit {
  override fun invoke(entity: GitStagedDocumentContentEntity, justCreated: Boolean) {
    // Only refresh when the entity is new or the index holds a different, newer blob
    if (justCreated || entity.gitBlob != blob && entity.gitDocumentIndexMTime < indexMTime) {
      // A null content clears the staged document rather than keeping the old one.
      entity.gitDocument = content?.let { scope.createOrUpdate(entity.gitDocument, address, Text.makeText(it)) }
      entity.gitDocumentIndexMTime = indexMTime
      entity.gitBlob = blob
      // The speculative document is obsolete once the index state has caught up with it
      if (entity.speculativeDocument != null && entity.gitDocumentIndexMTime >= entity.speculativeDocumentIndexMTime) {
        logger.debug { "Clear speculative staged state for $address" }
        entity.speculativeDocument?.let { scope.delete(it) }
        // Zero resets the marker so any later index time counts as caught up.
        entity.speculativeDocumentIndexMTime = 0
      }
    }
  }
}
