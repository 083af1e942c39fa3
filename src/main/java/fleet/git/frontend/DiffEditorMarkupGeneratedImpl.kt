/*
 * Implements DiffEditorMarkup by reading and writing each property through RTget and RTset, using
 * an attribute id held in DiffEditorMarkupGeneratedSchema. The object stores no property values
 * itself; every access goes to the stored attribute for this entity's eid.
 */
package fleet.git.frontend

import andel.intervals.Intervals
import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.common.document.DocumentEntity
import noria.model.components.editor.MarkupData

class DiffEditorMarkupGeneratedImpl(
  eid: Int,
  initialized: Boolean, entitySchema: DiffEditorMarkupGeneratedSchema
) : BaseEntity(eid, DiffEditorMarkup::class, initialized), DiffEditorMarkup {
  /**
   * Supplies the attribute ids; the private setter keeps it fixed to the schema passed at
   * construction.
   */
  var entitySchema: DiffEditorMarkupGeneratedSchema = entitySchema
    private set

  /**
   * The getter casts RTget's untyped result; only the Intervals type itself is checked at this
   * cast, not its type arguments.
   */
  override var interlines: Intervals<Long, Int>
    get() = RTget(this, entitySchema.interlinesAttr) as Intervals<Long, Int>
    set(interlines) = RTset(this, entitySchema.interlinesAttr, interlines)

  override var markup: Intervals<Long, MarkupData>
    get() = RTget(this, entitySchema.markupAttr) as Intervals<Long, MarkupData>
    set(markup) = RTset(this, entitySchema.markupAttr, markup)

  override var stageWidgets: Intervals<Long, Int>
    get() = RTget(this, entitySchema.stageWidgetsAttr) as Intervals<Long, Int>
    set(stageWidgets) = RTset(this, entitySchema.stageWidgetsAttr, stageWidgets)

  /**
   * document comes from DocumentComponentEntity and uses documentAttr, which the registrar takes
   * from that supertype's attribute instead of declaring one here.
   */
  override var document: DocumentEntity
    get() = RTget(this, entitySchema.documentAttr) as DocumentEntity
    set(document) = RTset(this, entitySchema.documentAttr, document)
}
