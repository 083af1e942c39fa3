// Stand-in for the host editor's editors: editor entities with carets, edit commands, undo/redo, typing.
package fleet.frontend.editor

import andel.editor.CaretPosition
import andel.editor.EditorCommandType
import andel.editor.MutableDocument
import andel.editor.MutableEditor
import andel.editor.defaultGroupKey
import andel.operation.Operation
import andel.undo.UndoOperationType
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.editors
import fleet.common.document.openFileDocument
import fleet.common.settings.SettingsKey
import fleet.common.undo.UndoOperations
import fleet.frontend.document.DbDocument
import fleet.kernel.change
import java.util.concurrent.ConcurrentHashMap

// The layout (view state) of an editor.
interface EditorLayoutEntity : LegacyEntity {
  @Unique
  @CascadeDeleteBy
  var editor: EditorEntity

  var linesCache: LinesCache?

  val document: DocumentEntity get() = editor.document
}

class LinesCache(val softWrapBuilder: Any?)

// Ties an editor layout to the entity (e.g. a tab) that shows it.
interface EditorTabRelationEntity : LegacyEntity {
  @Unique
  @CascadeDeleteBy
  var editorLayout: EditorLayoutEntity

  var ownerEntity: Entity
}

object EditorSettingsKeys {
  val softWrapEnabled: SettingsKey<Boolean> = SettingsKey("editor.softWrap", false)
  val previewTab: SettingsKey<Boolean> = SettingsKey("editor.previewTab", true)
}

object EditorRenderingSettingsKeys {
  val caretShape: SettingsKey<Any?> = SettingsKey("editor.caretShape", null)
  val showLineStatus: SettingsKey<Boolean> = SettingsKey("editor.showLineStatus", true)
}

class MultiCaret(val carets: List<CaretPosition>) {
  val primaryCaret: CaretPosition get() = carets.firstOrNull() ?: CaretPosition(0)
}

val EditorEntity.multiCaret: MultiCaret get() = MultiCaret(carets)

val EditorEntity.layout: EditorLayoutEntity? get() = lookupOne(EditorLayoutEntity::editor, this)

fun ChangeScope.createEditor(document: DocumentEntity, carets: List<CaretPosition>): EditorEntity {
  val editor = new(EditorEntity::class) {
    this.document = document
    this.carets = carets.ifEmpty { listOf(CaretPosition(0)) }
  }
  new(EditorLayoutEntity::class) {
    this.editor = editor
    linesCache = null
  }
  return editor
}

// One undoable step: the text edits and the undo data recorded with them.
class UndoEntry(
  val groupKey: Any,
  val operations: MutableList<Operation> = ArrayList(),
  val records: MutableList<Pair<UndoOperationType<Any?>, Any?>> = ArrayList(),
)

object UndoStacks {
  private val undo = ConcurrentHashMap<Int, ArrayDeque<UndoEntry>>()
  private val redo = ConcurrentHashMap<Int, ArrayDeque<UndoEntry>>()

  internal fun push(documentEid: Int, entry: UndoEntry) {
    undo.getOrPut(documentEid) { ArrayDeque() }.addLast(entry)
    redo.remove(documentEid)
  }

  internal fun popUndo(documentEid: Int): UndoEntry? = undo[documentEid]?.removeLastOrNull()
  internal fun popRedo(documentEid: Int): UndoEntry? = redo[documentEid]?.removeLastOrNull()
  internal fun pushUndoOnly(documentEid: Int, e: UndoEntry) = undo.getOrPut(documentEid) { ArrayDeque() }.addLast(e)
  internal fun pushRedo(documentEid: Int, e: UndoEntry) = redo.getOrPut(documentEid) { ArrayDeque() }.addLast(e)
}

// An editor inside a change. Edits go to its document; inside command { } they become one undoable step.
class DbMutableEditor(val changeScope: ChangeScope, val entity: EditorEntity) : MutableEditor {
  private var current: UndoEntry? = null

  override val document: MutableDocument = DbDocument(changeScope, entity.document) { op -> current?.operations?.add(op) }

  override var carets: List<CaretPosition>
    get() = entity.carets
    set(value) {
      entity.carets = value
    }

  fun command(type: EditorCommandType, groupKey: Any, body: DbMutableEditor.() -> Unit) {
    if (current != null) return body()
    val entry = UndoEntry(groupKey)
    current = entry
    try {
      body()
    }
    finally {
      current = null
    }
    if (entry.operations.isNotEmpty() || entry.records.isNotEmpty()) UndoStacks.push(entity.document.eid, entry)
  }

  // Data for the operation registered under [type]; it runs when this command is undone or redone.
  @Suppress("UNCHECKED_CAST")
  fun <T> recordUndoData(type: UndoOperationType<T>, data: T) {
    val entry = current ?: error("recordUndoData outside of a command")
    entry.records.add((type as UndoOperationType<Any?>) to data)
  }
}

fun EditorEntity.mutateNoCommand(changeScope: ChangeScope, body: DbMutableEditor.() -> Unit) {
  DbMutableEditor(changeScope, this).body()
}

// An undoable edit.
fun EditorEntity.edit(changeScope: ChangeScope, body: MutableEditor.() -> Unit) {
  mutateNoCommand(changeScope) {
    command(EditorCommandType.EDIT, defaultGroupKey(EditorCommandType.EDIT)) { body() }
  }
}

// Moves the caret to [offset].
fun EditorEntity.navigate(changeScope: ChangeScope, offset: Long) {
  carets = listOf(CaretPosition(offset.coerceIn(0, document.text.charsCount())))
}

// Undoes the last step of the editor's document; false when there is none.
fun ChangeScope.undo(editor: EditorEntity): Boolean {
  val doc = editor.document
  val entry = UndoStacks.popUndo(doc.eid) ?: return false
  val d = DbDocument(this, doc)
  entry.operations.asReversed().forEach { d.edit(it.invert()) }
  entry.records.asReversed().forEach { (type, data) -> UndoOperations.find(type)?.undo(data)?.invoke(this) }
  UndoStacks.pushRedo(doc.eid, entry)
  return true
}

fun ChangeScope.redo(editor: EditorEntity): Boolean {
  val doc = editor.document
  val entry = UndoStacks.popRedo(doc.eid) ?: return false
  val d = DbDocument(this, doc)
  entry.operations.forEach { d.edit(it) }
  entry.records.forEach { (type, data) -> UndoOperations.find(type)?.redo(data)?.invoke(this) }
  UndoStacks.pushUndoOnly(doc.eid, entry)
  return true
}

// An editor on the file at [address] (the existing one, else a new one); null when there is no such file.
suspend fun openFileEditor(address: FileAddress): EditorEntity? {
  val document = openFileDocument(address) ?: return null
  return change {
    if (!document.exists()) null else document.editors.firstOrNull() ?: createEditor(document, emptyList())
  }
}
