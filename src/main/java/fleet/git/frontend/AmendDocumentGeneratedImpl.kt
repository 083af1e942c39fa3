/*
 * Concrete entity class behind AmendDocument. Each property reads and writes its attribute through
 * the runtime get and set helpers, using attribute ids held by the schema object passed in at
 * construction.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.common.document.DocumentEntity

class AmendDocumentGeneratedImpl(eid: Int, initialized: Boolean, entitySchema: AmendDocumentGeneratedSchema) : BaseEntity(eid, AmendDocument::class, initialized), AmendDocument {
  val entitySchema: AmendDocumentGeneratedSchema = entitySchema

  override var amendCopy: DocumentEntity
    get() = RTget(this, entitySchema.amendCopyAttr) as DocumentEntity
    set(value) { RTset(this, entitySchema.amendCopyAttr, value) }

  override var workingCopy: DocumentEntity
    get() = RTget(this, entitySchema.workingCopyAttr) as DocumentEntity
    set(value) { RTset(this, entitySchema.workingCopyAttr, value) }

}
