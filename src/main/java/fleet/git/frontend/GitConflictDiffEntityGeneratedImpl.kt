/*
 * Backs GitConflictDiffEntity with the entity store. Each getter passes this entity and an
 * attribute id taken from entitySchema to RTget, then casts the result to the property's declared
 * type. Each setter passes the same id and the new value to RTset. The object keeps only its eid,
 * the initialized flag and the schema, so no property value is held in a field here. Instances
 * come from GitConflictDiffEntityGeneratedSchema.create, which passes itself as entitySchema, so
 * the ids are the ones the registrar looked up.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.diff.ThreeSideDiff
import fleet.diff.frontend.DiffEditorEntity
import kotlinx.collections.immutable.PersistentSet

/**
 * Every property reads and writes its attribute in the entity store through the schema.
 */
class GitConflictDiffEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: GitConflictDiffEntityGeneratedSchema) : BaseEntity(eid, GitConflictDiffEntity::class, initialized), GitConflictDiffEntity {
  /**
   * Declared unique and cascade-deleted by its conflict, so at most one such entity points at a
   * given ConflictEntity.
   */
  override var conflict: ConflictEntity
    get() = RTget(this, entitySchema.conflictAttr) as ConflictEntity
    set(value) {
      RTset(this, entitySchema.conflictAttr, value)
    }
  override var leftEditor: DiffEditorEntity
    get() = RTget(this, entitySchema.leftEditorAttr) as DiffEditorEntity
    set(value) {
      RTset(this, entitySchema.leftEditorAttr, value)
    }
  override var baseEditor: DiffEditorEntity
    get() = RTget(this, entitySchema.baseEditorAttr) as DiffEditorEntity
    set(value) {
      RTset(this, entitySchema.baseEditorAttr, value)
    }
  override var rightEditor: DiffEditorEntity
    get() = RTget(this, entitySchema.rightEditorAttr) as DiffEditorEntity
    set(value) {
      RTset(this, entitySchema.rightEditorAttr, value)
    }
  override var resultEditor: DiffEditorEntity
    get() = RTget(this, entitySchema.resultEditorAttr) as DiffEditorEntity
    set(value) {
      RTset(this, entitySchema.resultEditorAttr, value)
    }
  /**
   * baseDiff and resultDiff use separate attribute ids, so writing one never changes the other.
   */
  override var baseDiff: ThreeSideDiff
    get() = RTget(this, entitySchema.baseDiffAttr) as ThreeSideDiff
    set(value) {
      RTset(this, entitySchema.baseDiffAttr, value)
    }
  override var resultDiff: ThreeSideDiff
    get() = RTget(this, entitySchema.resultDiffAttr) as ThreeSideDiff
    set(value) {
      RTset(this, entitySchema.resultDiffAttr, value)
    }
  override var fragmentsMeta: List<GitConflictFragmentMeta>
    get() = RTget(this, entitySchema.fragmentsMetaAttr) as List<GitConflictFragmentMeta>
    set(value) {
      RTset(this, entitySchema.fragmentsMetaAttr, value)
    }
  override var resolvedFragments: PersistentSet<Int>
    get() = RTget(this, entitySchema.resolvedFragmentsAttr) as PersistentSet<Int>
    set(value) {
      RTset(this, entitySchema.resolvedFragmentsAttr, value)
    }
  /**
   * The only nullable property; the cast to DiffPartEditor? lets a stored null through, meaning no
   * part of the view has the focus.
   */
  override var partEditor: DiffPartEditor?
    get() = RTget(this, entitySchema.partEditorAttr) as DiffPartEditor?
    set(value) {
      RTset(this, entitySchema.partEditorAttr, value)
    }
}
