/*
 * Holds the attribute ids for AmendDocument's two properties and serves as the factory that builds
 * implementation objects sharing these ids.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class AmendDocumentGeneratedSchema(amendCopyAttr: Long, workingCopyAttr: Long) : EntityFactory {
  val amendCopyAttr: Long = amendCopyAttr

  val workingCopyAttr: Long = workingCopyAttr

  override fun create(eid: Int, initialized: Boolean): Entity = AmendDocumentGeneratedImpl(eid, initialized, this)
}
