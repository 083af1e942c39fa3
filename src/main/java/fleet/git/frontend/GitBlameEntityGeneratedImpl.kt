/*
 * Backs each blame entity's properties with database attributes. Every getter reads through RTget
 * and every setter writes through RTset, keyed by the attribute id held in the shared schema
 * object. The key and asComponent members pass straight through to the defaults declared on
 * GitBlameEntity. An instance works only after the registrar has resolved the attribute ids that
 * its schema carries.
 */
package fleet.git.frontend

import andel.editor.DocumentComponent
import andel.editor.DocumentComponentKey
import andel.intervals.Intervals

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.git.protocol.Oid

import kotlinx.collections.immutable.PersistentMap

/**
 * The eid and initialized flag go to BaseEntity unchanged, and entitySchema supplies every
 * attribute id used below.
 */
class GitBlameEntityGeneratedImpl internal constructor(eid: Int, initialized: Boolean, val entitySchema: GitBlameEntityGeneratedSchema) : BaseEntity(eid, GitBlameEntity::class, initialized), GitBlameEntity {

  override val key: DocumentComponentKey<DocumentComponent>
    get() = super<GitBlameEntity>.key

  override fun asComponent(changeScope: ChangeScope): DocumentComponent {
    return super<GitBlameEntity>.asComponent(changeScope)
  }

  /**
   * This cast is nullable, so an absent blame reads as null. The non-null properties below instead
   * fail at the cast if RTget returns null.
   */
  override var blame: Intervals<Long, BlameChunk>?
    get() = RTget(this, entitySchema.blameAttr) as Intervals<Long, BlameChunk>?
    set(value) = RTset(this, entitySchema.blameAttr, value)
    
  override var commitOid: Oid?
    get() = RTget(this, entitySchema.commitOidAttr) as Oid?
    set(value) = RTset(this, entitySchema.commitOidAttr, value)
    
  override var document: DocumentEntity
    get() = RTget(this, entitySchema.documentAttr) as DocumentEntity
    set(value) = RTset(this, entitySchema.documentAttr, value)
    
  override var fileAddress: FileAddress
    get() = RTget(this, entitySchema.fileAddressAttr) as FileAddress
    set(value) = RTset(this, entitySchema.fileAddressAttr, value)
    
  override var heatMap: PersistentMap<Oid, Int>
    get() = RTget(this, entitySchema.heatMapAttr) as PersistentMap<Oid, Int>
    set(value) = RTset(this, entitySchema.heatMapAttr, value)
    
  override var loaded: Boolean
    get() = RTget(this, entitySchema.loadedAttr) as Boolean
    set(value) = RTset(this, entitySchema.loadedAttr, value)
    
  override var originalBlame: Intervals<Long, BlameChunk>
    get() = RTget(this, entitySchema.originalBlameAttr) as Intervals<Long, BlameChunk>
    set(value) = RTset(this, entitySchema.originalBlameAttr, value)
    
  override var repository: RepositoryEntity
    get() = RTget(this, entitySchema.repositoryAttr) as RepositoryEntity
    set(value) = RTset(this, entitySchema.repositoryAttr, value)
    
}
