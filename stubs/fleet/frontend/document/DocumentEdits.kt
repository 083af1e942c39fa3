// Stand-in for the host editor's document editing: edits a document entity (components and carets follow), disabled ranges.
package fleet.frontend.document

import andel.editor.CaretPosition
import andel.editor.MutableDocument
import andel.intervals.Interval
import andel.operation.Operation
import andel.text.Text
import andel.text.TextRange
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.lookup
import fleet.api.FileAddress
import fleet.common.document.DocumentComponentEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.editors
import fleet.common.settings.SettingsKey

// A document entity as a MutableDocument inside a change; [onEdit] sees each applied operation.
class DbDocument(
  val changeScope: ChangeScope,
  val entity: DocumentEntity,
  private val onEdit: ((Operation) -> Unit)? = null,
) : MutableDocument {
  override val text: Text get() = entity.text

  override fun edit(operation: Operation) {
    val before = entity.text
    val after = before.edit(operation)
    if (after == before && operation.isIdentity) return
    entity.text = after
    lookup(DocumentComponentEntity<*>::document, entity).forEach {
      it.asComponent(changeScope).edit(before, after, operation)
    }
    entity.editors.forEach { e ->
      e.carets = e.carets.map {
        CaretPosition(operation.transformOffset(it.offset, stickToRight = true),
                      operation.transformOffset(it.selectionStart), operation.transformOffset(it.selectionEnd, stickToRight = true))
      }
    }
    onEdit?.invoke(operation)
  }
}

// Edits the document (not an undoable editor command).
fun DocumentEntity.mutate(changeScope: ChangeScope, body: MutableDocument.() -> Unit) {
  DbDocument(changeScope, this).body()
}

// Numbered text ranges where the editor does not show some markup (e.g. conflict blocks).
data class DisabledRanges(val ranges: Map<Int, TextRange>) {
  fun add(index: Int, range: TextRange): DisabledRanges = DisabledRanges(ranges + (index to range))

  fun contains(offset: Long): Boolean = ranges.values.any { offset >= it.start && offset < it.end }

  companion object {
    fun empty(): DisabledRanges = DisabledRanges(emptyMap())
  }
}

// Markup of a document hidden inside [disabledRanges] when [disableFilter] accepts it.
interface DisabledMarkupIntervals : LegacyEntity {
  @CascadeDeleteBy
  var document: DocumentEntity
  var disabledRanges: DisabledRanges
  var disableFilter: (Interval<Long, noria.model.components.editor.MarkupData>) -> Boolean
}

fun <T> querySettingsKey(key: SettingsKey<T>, file: FileAddress? = null, mediaType: Any? = null): T =
  fleet.common.settings.querySettingsKey(key, file, mediaType)
