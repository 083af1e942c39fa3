/*
 * Exposes a commit entity's stored attributes as Kotlin properties. Each getter reads through
 * RTget and each setter writes through RTset, keyed by an attribute id taken from the schema
 * object passed to the constructor. Each read value is cast to the property's declared type.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.git.protocol.Oid
import fleet.git.protocol.VcsCommitMeta

class GitCommitEntityGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: GitCommitEntityGeneratedSchema,
) : BaseEntity(eid, GitCommitEntity::class, initialized), GitCommitEntity {

  override var repository: RepositoryEntity
    get() = RTget(this, this.entitySchema.repositoryAttr) as RepositoryEntity
    set(value) = RTset(this, this.entitySchema.repositoryAttr, value)

  override var id: Oid
    get() = RTget(this, this.entitySchema.idAttr) as Oid
    set(value) = RTset(this, this.entitySchema.idAttr, value)

  /**
   * meta is the only nullable property here, and its cast to VcsCommitMeta? accepts a null read.
   */
  override var meta: VcsCommitMeta?
    get() = RTget(this, this.entitySchema.metaAttr) as VcsCommitMeta?
    set(value) = RTset(this, this.entitySchema.metaAttr, value)

  /**
   * Because of erasure, this cast checks only that the value is a List; the Oid element type is
   * not checked when reading.
   */
  override var parentCommitIds: List<Oid>
    get() = RTget(this, this.entitySchema.parentCommitIdsAttr) as List<Oid>
    set(value) = RTset(this, this.entitySchema.parentCommitIdsAttr, value)

  override var parentsLoaded: Boolean
    get() = RTget(this, this.entitySchema.parentsLoadedAttr) as Boolean
    set(value) = RTset(this, this.entitySchema.parentsLoadedAttr, value)

  override var short: String
    get() = RTget(this, this.entitySchema.shortAttr) as String
    set(value) = RTset(this, this.entitySchema.shortAttr, value)
}
