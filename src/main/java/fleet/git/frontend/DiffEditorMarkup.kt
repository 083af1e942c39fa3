/*
 * Defines a document component entity that holds three Long-keyed interval sets for a diff editor:
 * markup, stage widgets and interlines. asComponent returns a DocumentComponent whose edit remaps
 * all three through each text Operation applied to the document.
 */
package fleet.git.frontend

import andel.editor.DocumentComponent
import andel.editor.DocumentComponentKey
import andel.intervals.Intervals
import andel.operation.Operation
import andel.text.Text
import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.document.DocumentComponentEntity
import noria.model.components.editor.MarkupData

interface DiffEditorMarkup : DocumentComponentEntity<DocumentComponent> {
  /**
   * Key wraps this entity's eid, so each markup entity gets its own component key, and two Keys
   * with the same eid are equal as data classes.
   */
  override val key: DocumentComponentKey<DocumentComponent>
    get() = Key(eid)

  override fun asComponent(changeScope: ChangeScope): DocumentComponent = object : DocumentComponent {
    override fun edit(before: Text, after: Text, edit: Operation) {
      // Each assignment writes the remapped intervals back to the entity, and all three sets go
      // through the same operation on every edit.
      markup = markup.edit(edit)
      stageWidgets = stageWidgets.edit(edit)
      interlines = interlines.edit(edit)
    }
  }

  var markup: Intervals<Long, MarkupData>

  var stageWidgets: Intervals<Long, Int>

  var interlines: Intervals<Long, Int>

  data class Key(val eid: Int) : DocumentComponentKey<DocumentComponent>
}
