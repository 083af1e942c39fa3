/*
 * Backs each ConflictEntity property with a schema attribute. Getters read through RTget and cast
 * to the declared type, and setters write through RTset.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.api.FileAddress
import fleet.git.protocol.Conflict

/**
 * entitySchema supplies the attribute handles, while eid and initialized go straight to
 * BaseEntity.
 */
class ConflictEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: ConflictEntityGeneratedSchema) : BaseEntity(eid, ConflictEntity::class, initialized), ConflictEntity {
  override var address: FileAddress
    get() = RTget(this, entitySchema.addressAttr) as FileAddress
    set(value) {
      // No backing field exists; the value lives only in addressAttr.
      RTset(this, entitySchema.addressAttr, value)
    }
  override var repository: RepositoryEntity
    get() = RTget(this, entitySchema.repositoryAttr) as RepositoryEntity
    set(value) {
      RTset(this, entitySchema.repositoryAttr, value)
    }
  override var sides: Conflict
    get() = RTget(this, entitySchema.sidesAttr) as Conflict
    set(value) {
      RTset(this, entitySchema.sidesAttr, value)
    }
}
