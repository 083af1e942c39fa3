package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.EntityFactory

/**
 * The provider has no attributes: each entity id gets an implementation that only knows its type.
 */
class DiffIgnoredLinesForTrimProviderGeneratedSchema : EntityFactory {
  /**
   * Every entity from this factory points back to this one schema instance; initialized is passed
   * through unchanged.
   */
  override fun create(eid: Int, initialized: Boolean): Entity = DiffIgnoredLinesForTrimProviderGeneratedImpl(eid, initialized, this)
}

class DiffIgnoredLinesForTrimProviderGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: DiffIgnoredLinesForTrimProviderGeneratedSchema,
) : BaseEntity(eid, DiffIgnoredLinesForTrimProvider::class, initialized), DiffIgnoredLinesForTrimProvider
