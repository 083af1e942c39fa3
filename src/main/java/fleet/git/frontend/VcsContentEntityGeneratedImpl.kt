/*
 * Concrete entity class behind VcsContentEntity. Each property reads and writes through RTget and
 * RTset, using this entity and the matching attribute taken from entitySchema. The schema object
 * therefore has to supply all five attributes for the accessors to work.
 */
package fleet.git.frontend

import andel.text.LineEnding

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.common.document.DocumentEntity
import fleet.git.protocol.Oid

internal class VcsContentEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: VcsContentEntityGeneratedSchema)
  : BaseEntity(eid, VcsContentEntity::class, initialized), VcsContentEntity {
  /**
   * The getter casts to a non-null type, so if RTget yields null for this attribute the cast
   * throws.
   */
  override var document: DocumentEntity
    get() = RTget(this, entitySchema.documentAttr) as DocumentEntity
    set(value) = RTset(this, entitySchema.documentAttr, value)

  override var repository: RepositoryEntity
    get() = RTget(this, entitySchema.repositoryAttr) as RepositoryEntity
    set(value) = RTset(this, entitySchema.repositoryAttr, value)

  override var revision: Oid
    get() = RTget(this, entitySchema.revisionAttr) as Oid
    set(value) = RTset(this, entitySchema.revisionAttr, value)

  /**
   * This cast is nullable, so a missing value reads back as null instead of throwing. The same
   * holds for vcsLineEnding below.
   */
  override var vcsDocument: DocumentEntity?
    get() = RTget(this, entitySchema.vcsDocumentAttr) as DocumentEntity?
    set(value) = RTset(this, entitySchema.vcsDocumentAttr, value)

  override var vcsLineEnding: LineEnding?
    get() = RTget(this, entitySchema.vcsLineEndingAttr) as LineEnding?
    set(value) = RTset(this, entitySchema.vcsLineEndingAttr, value)
}
