// Stand-in for the host editor's save action: writes a document to its file, optionally trimming trailing spaces.
package fleet.frontend.editor.actions

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.document.documentFileEntity
import fleet.common.document.minimalOperation
import fleet.common.document.saveDocumentFile
import fleet.common.settings.SettingsKey
import fleet.common.settings.querySettingsKey
import fleet.frontend.document.DbDocument
import fleet.kernel.change

// Lines (0-based, inclusive ranges) of a document that trimming on save leaves alone.
interface IgnoredLinesForTrimProvider : LegacyEntity {
  fun ignoredLineRanges(document: DocumentEntity): List<LongRange>
}

val trimTrailingWhitespaceKey: SettingsKey<Boolean> = SettingsKey("files.trimTrailingWhitespace", false)

fun isSavable(document: DocumentEntity): Boolean = document.writable && document.documentFileEntity != null

// Saves the document to its file; [contextDirectory] would place a new file (documents without one are not saved).
suspend fun saveDocument(document: DocumentEntity, contextDirectory: FileAddress? = null): Boolean {
  val file = document.documentFileEntity ?: return false
  if (querySettingsKey(trimTrailingWhitespaceKey, file.fileAddress)) trimTrailingWhitespace(document)
  return saveDocumentFile(file)
}

private suspend fun trimTrailingWhitespace(document: DocumentEntity) = change {
  val ignored = byEntityType(IgnoredLinesForTrimProvider::class).flatMap { it.ignoredLineRanges(document) }
  val lines = document.text.toString().split('\n')
  val trimmed = lines.mapIndexed { i, line -> if (ignored.any { i.toLong() in it }) line else line.trimEnd(' ', '\t') }.joinToString("\n")
  if (trimmed != document.text.toString()) DbDocument(this, document).edit(minimalOperation(document.text.toString(), trimmed))
}
