/*
 * Implements the revision-changes entity over database attributes. Each property getter reads its
 * attribute with RTget, using the attribute id kept in the schema object, and casts the result;
 * each setter writes with RTset. The object itself holds no property values beyond its id and
 * schema.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.api.FileAddress
import fleet.diff.SideBySideDiff

// GENERATED IMPLEMENTATION BY RHIZOMEDB TOOLKIT. DO NOT MODIFY THIS CODE

class GitRevisionChangesGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: GitRevisionChangesGeneratedSchema,
) : BaseEntity(eid, GitRevisionChanges::class, initialized), GitRevisionChanges {
  override var changes: List<GitCommitDelta>
    get() {
      // The cast checks only that the value is a List; element types are erased, so a wrong
      // element fails later, where it is used.
      return RTget(this, entitySchema.changesAttr) as List<GitCommitDelta>
    }
    set(_value) {
      RTset(this, entitySchema.changesAttr, _value)
    }
  override var contents: Map<FileAddress, Triple<DiffEditorWithRevision?, DiffEditorWithRevision?, SideBySideDiff?>>
    get() {
      return RTget(this, entitySchema.contentsAttr) as Map<FileAddress, Triple<DiffEditorWithRevision?, DiffEditorWithRevision?, SideBySideDiff?>>
    }
    set(_value) {
      RTset(this, entitySchema.contentsAttr, _value)
    }
  override var directory: FileAddress
    get() {
      return RTget(this, entitySchema.directoryAttr) as FileAddress
    }
    set(_value) {
      RTset(this, entitySchema.directoryAttr, _value)
    }
  override var loaded: Boolean
    get() {
      // A missing or non-Boolean stored value makes this cast throw rather than yield false.
      return RTget(this, entitySchema.loadedAttr) as Boolean
    }
    set(_value) {
      RTset(this, entitySchema.loadedAttr, _value)
    }
  override var repository: RepositoryEntity
    get() {
      return RTget(this, entitySchema.repositoryAttr) as RepositoryEntity
    }
    set(_value) {
      RTset(this, entitySchema.repositoryAttr, _value)
    }
  override var target: GitDiffTarget
    get() {
      return RTget(this, entitySchema.targetAttr) as GitDiffTarget
    }
    set(_value) {
      RTset(this, entitySchema.targetAttr, _value)
    }
}
