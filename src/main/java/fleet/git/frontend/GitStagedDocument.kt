/*
 * Keeps the index ("staged") version of files in GitStagedDocumentContentEntity records, each
 * holding a git document loaded from a blob and a speculative document filled in optimistically.
 * Stage and unstage actions call updateStagedSpeculativeState, which copies working or HEAD text
 * into the speculative document, toggles file statuses and tags them with the request id.
 * createOrUpdateStagedState records a real blob, its index mtime and its content, while
 * loadStagedFilesContent and loadStagedContentForOpenFiles read blob text through `git cat-file`
 * via loadBlob. Every write runs inside a ChangeScope, through getOrCreateStagedEntity and
 * createOrUpdate.
 */
package fleet.git.frontend

import andel.editor.replaceRange
import andel.text.Text
import andel.text.TextRange

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookupOne

import fleet.api.FileAddress
import fleet.api.getExitCode
import fleet.api.workspace.DocumentLocation
import fleet.api.workspace.withoutErrorHighlighting
import fleet.common.document.DocumentEntity
import fleet.common.document.DocumentFileEntity
import fleet.compose.theme.components.checkbox.CheckboxState
import fleet.frontend.document.mutate
import fleet.frontend.navigation.createLocalDocument
import fleet.git.common.GitBinary
import fleet.git.protocol.GitFileStatus
import fleet.kernel.change
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.mapNotNull
import fleet.util.UID
import fleet.util.logging.KLoggers

private val logger = KLoggers.logger()

/**
 * Writes the optimistic text and sets the speculative mtime to Long.MAX_VALUE instead of a real
 * index mtime.
 */
private fun ChangeScope.updateStagedSpeculativeState(repository: RepositoryEntity, address: FileAddress, newContent: Text) {
  getOrCreateStagedEntity(repository, address) { _ ->
    speculativeDocument = createOrUpdate(speculativeDocument, address, newContent)
    speculativeDocumentIndexMTime = Long.MAX_VALUE
  }
}

/**
 * Finds the entity by address, so each address reuses its one existing record.
 */
private fun ChangeScope.getOrCreateStagedEntity(
  repository: RepositoryEntity,
  address: FileAddress,
  body: GitStagedDocumentContentEntity.(created: Boolean) -> Unit,
) {
  getOrCreateStagedEntity(lookupOne(GitStagedDocumentContentEntity::address, address), repository, address, body)
}

/**
 * An existing entity gets body(created = false); otherwise a new one starts with null documents
 * and zero mtimes before body(created = true), so body never sees unset fields.
 */
private fun ChangeScope.getOrCreateStagedEntity(
  entity: GitStagedDocumentContentEntity?,
  repository: RepositoryEntity,
  address: FileAddress,
  body: GitStagedDocumentContentEntity.(created: Boolean) -> Unit,
) {
  if (entity != null) {
    body(entity, false)
  } else {
    new(GitStagedDocumentContentEntity::class) {
      this.repository = repository
      this.address = address
      this.gitDocument = null
      this.gitBlob = null
      this.gitDocumentIndexMTime = 0
      this.speculativeDocument = null
      this.speculativeDocumentIndexMTime = 0
      body(this, true)
    }
  }
}

/**
 * Null creates a persisted local document without error highlighting; otherwise the whole text is
 * replaced in place, so the same entity is returned. For example, "abc" has range 0..3 replaced.
 */
internal fun ChangeScope.createOrUpdate(document: DocumentEntity?, address: FileAddress, content: Text): DocumentEntity {
  return if (document == null) {
    createLocalDocument(content, location = DocumentLocation(address, persisted = true).withoutErrorHighlighting())
  }
  else {
    document.mutate(this@createOrUpdate) {
      replaceRange(TextRange(0L, text.charsCount()), content.charSequence().toString())
    }
    document
  }
}

// Returns a change that records the given blob and its content as the staged state of the file
fun createOrUpdateStagedState(
  existing: GitStagedDocumentContentEntity?,
  address: FileAddress,
  blob: String,
  content: String?,
  indexMTime: Long,
  repository: RepositoryEntity,
): ChangeScope.() -> Unit {
  // Nothing runs until the caller applies the returned lambda inside a change.
  return fun ChangeScope.() {
    getOrCreateStagedEntity(existing, repository, address) { _ ->
      gitBlob = blob
      gitDocumentIndexMTime = indexMTime
      // With null content the blob and mtime still update, but the previous gitDocument is kept.
      if (content != null) {
        gitDocument = createOrUpdate(gitDocument, address, Text.fromString(content))
      }
    }
  }
}

/**
 * Optimistically updates the staged documents and statuses of [files] before the actual stage request completes.
 * The files are processed in chunks, each chunk in its own change.
 */
internal suspend fun updateStagedSpeculativeState(
  repository: RepositoryEntity,
  files: List<FileStatusEntity>,
  stage: Boolean,
  stageRequestId: UID,
) {
  // Resolved before any change; files that no longer exist or have no open document are left out
  // of the map.
  val actualDocuments: Map<FileStatusEntity, DocumentEntity> = files.filter { it.exists() }.mapNotNull { fileStatus ->
    val documentFileEntity = lookupOne(DocumentFileEntity::fileAddress, fileStatus.address)
    documentFileEntity?.let { fileStatus to it.document }
  }.toMap()
  // Each chunk is its own change, so 450 files make three changes of 200, 200 and 50.
  files.chunked(200).forEach { chunk ->
    change {
      chunk.forEach { item ->
        val documentEntity = actualDocuments[item]
        // Staging copies the working text, while unstaging copies the HEAD version's text.
        val actualText = if(stage) documentEntity?.text else documentEntity?.vcsHead?.vcsDocument?.text
        // Without text the statuses are still toggled and the request id is still set.
        if (actualText != null) {
            updateStagedSpeculativeState(repository, item.address, actualText)
        }
        item.toggleStatusOptimistic(stage)
        item.pendingRequest = stageRequestId
      }
    }
  }
}

internal fun ChangeScope.updateStagedSpeculativeState(
  repository: RepositoryEntity,
  file: FileStatusEntity,
  newState: CheckboxState,
  newText: Text,
  stageRequestId: UID,
) {
  updateStagedSpeculativeState(repository, file.address, newText)
  // Statuses change only when the checkbox state differs; any state other than Checked or
  // Unchecked marks both sides Modified.
  if (file.toCheckboxState() != newState) {
    if (newState == CheckboxState.Checked || newState == CheckboxState.Unchecked) {
      file.toggleStatusOptimistic(newState == CheckboxState.Checked)
    } else {
      file.speculativeStaged = GitStatusWithTimestamp(GitFileStatus.Modified)
      file.speculativeUnstaged = GitStatusWithTimestamp(GitFileStatus.Modified)
    }
  }
  file.pendingRequest = stageRequestId
}

/**
 * Find documents that are opened in the editor and load staged version from given [blobs]
 */
suspend fun loadStagedContentForOpenFiles(
  repository: RepositoryEntity,
  blobs: Map<FileAddress, String>,
  existingStageEntities: Map<FileAddress, GitStagedDocumentContentEntity>,
): Map<FileAddress, String> =
  withGit(repository, "load staged files content") { git ->
    blobs.mapNotNull { (fileAddress, blob) ->
      if (existingStageEntities[fileAddress] == null) {
          // Nothing to load, no active tabs use this file
          return@mapNotNull null
      }
      else {
        // Only addresses that already have a staged entity reach here; blobs that fail to load are
        // dropped from the result.
        val content = loadBlob(git, repository, blob)
        if (content != null) {
          fileAddress to content
        } else {
          null
        }
      }
    }.toMap()
  } ?: emptyMap()

/**
 * Reacts to each open document that has a staged entity and launches a load of its blob.
 */
suspend fun loadStagedFilesContent() {
  each(DocumentEntity).mapNotNull { document ->
    val fileAddress = lookupOne(DocumentFileEntity::document, document)?.fileAddress ?: return@mapNotNull null
    lookupOne(GitStagedDocumentContentEntity::address, fileAddress)?.let { fileAddress to it }
  }.launchOnEach { _, (fileAddress, stagedEntity) ->
    val blob = stagedEntity.gitBlob ?: return@launchOnEach
    val content: String = withGit(stagedEntity.repository, "load staged content from blob $blob") { git ->
      loadBlob(git, stagedEntity.repository, blob)
    } ?: return@launchOnEach
    // The content is read outside the change, and only the document write happens inside it.
    change {
      stagedEntity.gitDocument = createOrUpdate(stagedEntity.gitDocument, fileAddress, Text.fromString(content))
    }
  }
}

internal suspend fun loadBlob(git: GitBinary, repository: RepositoryEntity, blob: String): String? {
  val gitOutput = git.exec("cat-file",
                           listOf("blob", blob),
                           worktree = repository.getWorktree())
  // Exit code 0 returns stdout; any other code is logged with the combined output and yields null.
  return when (gitOutput.exitStatus.getExitCode()) {
    0 -> gitOutput.stdout
    else -> {
      if (logger.isErrorEnabled)
        logger.error("Failed to load blob $blob: ${gitOutput.exitStatus}, ${gitOutput.combinedOutput()}")
      null
    }
  }
}
