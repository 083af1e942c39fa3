/*
 * Refreshes a document's stored HEAD version of its file. It reads the file at the given revision
 * through git, then runs one database change. That change records the repository, revision and
 * line ending on the document's VCS content entity, and it creates, replaces or deletes the local
 * document that holds that text.
 */
package fleet.git.frontend

import andel.editor.replaceRange
import andel.text.Text
import andel.text.TextRange

import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.getOrCreate

import fleet.api.FileAddress
import fleet.api.workspace.DocumentLocation
import fleet.api.workspace.withoutErrorHighlighting
import fleet.common.document.DocumentEntity
import fleet.common.document.DocumentFileEntity
import fleet.common.document.guessOriginalLineEnding
import fleet.frontend.document.mutate
import fleet.frontend.navigation.createLocalDocument
import fleet.git.common.GitBinary
import fleet.git.protocol.Oid
import fleet.kernel.change
import fleet.util.normalizeLineEndings

internal suspend fun updateHeadContent(
  git: GitBinary,
  repository: RepositoryEntity,
  fileAddress: FileAddress,
  headRevision: Oid,
  document: DocumentEntity,
  documentFile: DocumentFileEntity,
) {
  // The file is read outside the change block. A null result makes the branch below delete the
  // stored HEAD document.
  val headRawContent = git.show(repository, fileAddress, headRevision)
  // The line ending is guessed from the raw text before any normalization, and it stays null when
  // there is no content.
  val lineSeparator = headRawContent?.let { guessOriginalLineEnding(it) }
  change {
    // One VCS content entity per document; created on first use
    val vcsContent = getOrCreate(VcsContentEntity::document, document) {
      this.document = document
      this.repository = repository
      revision = headRevision
    }
    // These are assigned on every call, so an existing entity also picks up the current repository
    // and revision.
    vcsContent.repository = repository
    vcsContent.revision = headRevision
    vcsContent.vcsLineEnding = lineSeparator
    val vcsDocument = vcsContent.vcsDocument
    when {
      headRawContent == null -> {
        GitHeadWatcher.logger.trace {
          "Delete HEAD content for $fileAddress because content is null"
        }
        vcsDocument?.let { delete(it) }
      }
      vcsDocument == null -> {
        // A new document is created only while the file entity still exists; otherwise the field
        // stays null.
        vcsContent.vcsDocument = if (documentFile.exists()) {
          GitHeadWatcher.logger.trace {
            "Create HEAD content object for $fileAddress"
          }

          createLocalDocument(text = Text.makeText(headRawContent),
                              documentLocation
                              = withoutErrorHighlighting(DocumentLocation(fileAddress, baseContent = true))
          )
        } else {
          null
        }
      }
      else -> {
        GitHeadWatcher.logger.trace {
          "Update HEAD content for $fileAddress"
        }
        // The whole text, from 0 to charsCount, is replaced in place with line-ending-normalized
        // content, while the original ending stays in vcsLineEnding.
        vcsDocument.mutate(this) {
          replaceRange(TextRange(0, text.charsCount()), headRawContent.normalizeLineEndings())
        }
      }
    }
  }
}
