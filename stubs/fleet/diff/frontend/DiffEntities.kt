// Stand-in for the host editor's diff entities: document diffs, diff editors, conflict markup, expanded-file maps.
package fleet.diff.frontend

import andel.editor.CaretPosition
import andel.intervals.Interval
import andel.intervals.Intervals
import andel.lines.GutterWidget
import andel.lines.Interline
import andel.operation.Operation
import andel.text.Text
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.api.workspace.DocumentLocation
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.diff.MergeConflict
import fleet.diff.SideBySideDiff
import fleet.diff.SideBySideDiffFragment
import fleet.frontend.editor.createEditor
import fleet.frontend.editor.openFileEditor
import fleet.frontend.navigation.createLocalDocument
import fleet.kernel.cascadeDelete
import fleet.kernel.plugins.PluginScope
import kotlinx.serialization.Serializable
import noria.model.components.editor.MarkupData

/** The diff of [document] (right) against [oldDocument] (left). */
interface DocumentDiff : LegacyEntity {
  @CascadeDeleteBy
  var document: DocumentEntity
  var oldDocument: DocumentEntity
  var diff: SideBySideDiff
  var lineStatusDiff: List<SideBySideDiffFragment>
  var diffOperation: Operation?
  var conflictMarkup: ConflictMarkupEntity?
}

/** Conflict marker blocks of a document, by text range. */
interface ConflictMarkupEntity : LegacyEntity {
  @CascadeDeleteBy
  var document: DocumentEntity
  var intervals: Intervals<Long, MergeConflict>
}

/** Markup, gutter widgets and interlines that a diff editor shows over [document]. */
interface DiffMarkup : LegacyEntity {
  @CascadeDeleteBy
  var document: DocumentEntity
  var markup: Intervals<Long, MarkupData>
  var gutterWidgets: Intervals<Long, GutterWidget>
  var interlines: Intervals<Long, Interline>
}

/** One side of a diff view: an editor kept as long as its owner. */
interface DiffEditorEntity : LegacyEntity {
  @CascadeDeleteBy
  var editor: EditorEntity
  var tag: String
  var editable: Boolean
  val document: DocumentEntity get() = editor.document
}

/** Null when there are no conflicts. */
fun createConflictMarkup(change: ChangeScope, document: DocumentEntity, conflicts: List<MergeConflict>): ConflictMarkupEntity? =
  if (conflicts.isEmpty()) null
  else change.new(ConflictMarkupEntity::class) {
    this.document = document
    intervals = Intervals.fromIntervals(conflicts.map { Interval(it.start, maxOf(it.start, it.end - 1), it) })
  }

/** A diff side showing [editor] (an existing editor, e.g. the working copy's), deleted with [owner]. */
fun ChangeScope.createDiffEditorEntity(owner: Entity, tag: String, editor: EditorEntity, editable: Boolean = true): DiffEditorEntity =
  new(DiffEditorEntity::class) {
    this.editor = editor
    this.tag = tag
    this.editable = editable
  }.also { cascadeDelete(owner, it) }

fun ChangeScope.createDiffEditorEntity(pluginScope: PluginScope, owner: Entity, tag: String, editor: EditorEntity): DiffEditorEntity =
  createDiffEditorEntity(owner, tag, editor)

/** A diff side showing a copy of [text] (e.g. a git revision of [address]); [editable] for a result editor. */
fun ChangeScope.createDiffEditorEntity(pluginScope: PluginScope, owner: Entity, tag: String, address: FileAddress?, text: Text,
                                       editable: Boolean = false, carets: List<CaretPosition> = emptyList()): DiffEditorEntity {
  val document = createLocalDocument(text, location = address?.let { DocumentLocation(it, persisted = true) })
  document.writable = editable
  val editor = createEditor(document, carets)
  cascadeDelete(owner, document)
  return createDiffEditorEntity(owner, tag, editor, editable)
}

/** A diff side showing an existing [document]. */
fun ChangeScope.createDiffEditorEntity(pluginScope: PluginScope, owner: Entity, tag: String, document: DocumentEntity): DiffEditorEntity =
  createDiffEditorEntity(owner, tag, createEditor(document, emptyList()), document.writable)

@JvmName("createDiffEditorEntityIn")
fun createDiffEditorEntity(change: ChangeScope, pluginScope: PluginScope, owner: Entity, tag: String, address: FileAddress?, text: Text,
                           editable: Boolean = false, carets: List<CaretPosition> = emptyList()): DiffEditorEntity =
  change.createDiffEditorEntity(pluginScope, owner, tag, address, text, editable, carets)

@JvmName("createDiffEditorEntityForDocument")
fun createDiffEditorEntity(change: ChangeScope, pluginScope: PluginScope, owner: Entity, tag: String, document: DocumentEntity): DiffEditorEntity =
  change.createDiffEditorEntity(pluginScope, owner, tag, document)

/** The editor of the file on disk (opened when needed); null when there is no such file. */
suspend fun loadWorkingCopyEditor(address: FileAddress): EditorEntity? = openFileEditor(address)

/** Which files of a diff view are expanded. */
@Serializable
data class ExpandedMapState(val expanded: Set<FileAddress> = emptySet())

interface ExpandedMap : LegacyEntity {
  var expandedState: ExpandedMapState

  val state: ExpandedMapState get() = expandedState

  fun isExpanded(file: FileAddress): Boolean = file in expandedState.expanded

  fun expand(items: List<FileAddress>) {
    expandedState = ExpandedMapState(expandedState.expanded + items)
  }

  fun collapse(items: List<FileAddress>) {
    expandedState = ExpandedMapState(expandedState.expanded - items.toSet())
  }

  fun setState(state: ExpandedMapState) {
    expandedState = state
  }
}

fun ChangeScope.newExpandedMap(items: List<FileAddress>): ExpandedMap = newExpandedMap(ExpandedMapState(items.toSet()))

fun ChangeScope.newExpandedMap(state: ExpandedMapState): ExpandedMap = new(ExpandedMap::class) { expandedState = state }

/** The diff markup kept for [document], if any. */
fun diffMarkupOf(document: DocumentEntity): DiffMarkup? = lookupOne(DiffMarkup::document, document)
