/*
 * Backs each property of GitCommitListEntity with a database attribute: getters read the stored
 * value through RTget and setters write it through RTset, both keyed by an attribute id held in
 * entitySchema. GitCommitListEntityGeneratedSchema creates instances of this class and passes
 * itself in, so every accessor depends on the ids that the registrar resolved.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.git.protocol.GitRef

/**
 * eid and initialized are passed unchanged to BaseEntity, and GitCommitListEntity::class is given
 * as the entity type.
 */
class GitCommitListEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: GitCommitListEntityGeneratedSchema) : BaseEntity(eid, GitCommitListEntity::class, initialized), GitCommitListEntity {
  override var authorFilter: GitAuthorFilter
    get() = RTget(this, entitySchema.authorFilterAttr) as GitAuthorFilter
    set(value) { RTset(this, entitySchema.authorFilterAttr, value) }
  override var commitHint: GitRef.Commit?
    get() = RTget(this, entitySchema.commitHintAttr) as GitRef.Commit?
    set(value) { RTset(this, entitySchema.commitHintAttr, value) }
  /**
   * A null stored value makes these non-null casts throw, and the registrar marks each attribute
   * behind a non-null property as Required.
   */
  override var loadingCommits: Boolean
    get() = RTget(this, entitySchema.loadingCommitsAttr) as Boolean
    set(value) { RTset(this, entitySchema.loadingCommitsAttr, value) }
  override var pathFilter: GitPathFilter
    get() = RTget(this, entitySchema.pathFilterAttr) as GitPathFilter
    set(value) { RTset(this, entitySchema.pathFilterAttr, value) }
  override var presentation: CommitGraphLinearPresentation
    get() = RTget(this, entitySchema.presentationAttr) as CommitGraphLinearPresentation
    set(value) { RTset(this, entitySchema.presentationAttr, value) }
  /**
   * The nullable cast means an unset ref reads as null, and refOrHead in the interface falls back
   * to the repository head when it does.
   */
  override var ref: GitRefEntity?
    get() = RTget(this, entitySchema.refAttr) as GitRefEntity?
    set(value) { RTset(this, entitySchema.refAttr, value) }
  override var repository: RepositoryEntity
    get() = RTget(this, entitySchema.repositoryAttr) as RepositoryEntity
    set(value) { RTset(this, entitySchema.repositoryAttr, value) }
  override var textFilter: String
    get() = RTget(this, entitySchema.textFilterAttr) as String
    set(value) { RTset(this, entitySchema.textFilterAttr, value) }
}
