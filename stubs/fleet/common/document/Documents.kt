// Stand-in for the host editor's documents: text entities, their files (read and saved), editors and components.
package fleet.common.document

import andel.editor.CaretPosition
import andel.editor.DocumentComponent
import andel.editor.DocumentComponentKey
import andel.text.LineEnding
import andel.text.Text
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique
import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.api.workspace.DocumentLocation
import fleet.common.settings.SettingsKey
import fleet.common.settings.querySettingsKey

interface DocumentEntity : LegacyEntity {
  var text: Text

  var writable: Boolean

  // Where the document comes from (see `location`); null for a plain text.
  var documentLocation: DocumentLocation?

  companion object : EntityType<DocumentEntity>(DocumentEntity::class)
}

// A document bound to a file: read from it, written by saveDocument.
interface DocumentFileEntity : LegacyEntity {
  @Unique
  @CascadeDeleteBy
  var document: DocumentEntity

  @Unique
  var fileAddress: FileAddress

  // The real path of the file (links resolved).
  var canonicalAddress: FileAddress

  // The text as it is on disk (after the last load or save).
  var savedText: Text

  // The file's own line separator, used when saving.
  var lineEnding: LineEnding

  // Size and modification time of the file when it was last read or written.
  var diskStamp: String
}

interface EditorEntity : LegacyEntity {
  @CascadeDeleteBy
  var document: DocumentEntity

  var carets: List<CaretPosition>

  companion object : EntityType<EditorEntity>(EditorEntity::class)
}

// An entity kept with a document whose component follows the document's edits.
interface DocumentComponentEntity<T : DocumentComponent> : LegacyEntity {
  @CascadeDeleteBy
  var document: DocumentEntity

  val key: DocumentComponentKey<T>

  fun asComponent(changeScope: ChangeScope): T
}

val DocumentEntity.location: DocumentLocation? get() = documentLocation

@JvmName("locationOf")
fun getLocation(document: DocumentEntity): DocumentLocation? = document.documentLocation

val DocumentEntity.documentFileEntity: DocumentFileEntity? get() = lookupOne(DocumentFileEntity::document, this)

@JvmName("documentFileEntityOf")
fun getDocumentFileEntity(document: DocumentEntity): DocumentFileEntity? = document.documentFileEntity

@JvmName("documentFileEntityOfReceiver")
fun DocumentEntity.getDocumentFileEntity(): DocumentFileEntity? = documentFileEntity

val DocumentEntity.editors: List<EditorEntity> get() = lookup(EditorEntity::document, this)

// Whether the document differs from its file on disk.
fun DocumentFileEntity.isDirty(): Boolean = document.text != savedText

enum class AutoSaveState { Off, AfterDelay, OnFocusChange }

val autoSaveSettingKey: SettingsKey<AutoSaveState> = SettingsKey("files.autoSave", AutoSaveState.Off)

// Whether this document is saved by itself (here only when the setting says so; nothing saves in the background).
fun DocumentEntity.isAutoSaveEnabled(): Boolean =
  querySettingsKey(autoSaveSettingKey, documentFileEntity?.fileAddress, null) != AutoSaveState.Off

// The line separator that a file's content uses (the first one found; "\n" when none).
fun guessOriginalLineEnding(content: String): LineEnding {
  val i = content.indexOfFirst { it == '\n' || it == '\r' }
  return when {
    i < 0 -> LineEnding.LF
    content[i] == '\n' -> LineEnding.LF
    i + 1 < content.length && content[i + 1] == '\n' -> LineEnding.CRLF
    else -> LineEnding.CR
  }
}
