/*
 * Entity factory that holds four attribute ids and passes itself as the schema to each
 * DiffEditorMarkupGeneratedImpl it creates.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class DiffEditorMarkupGeneratedSchema(
  val documentAttr: Long,
  val interlinesAttr: Long,
  val markupAttr: Long,
  val stageWidgetsAttr: Long,
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity =
    DiffEditorMarkupGeneratedImpl(eid, initialized, this)
}
