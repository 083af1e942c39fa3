/*
 * Implements the properties of GitRevisionDiffTabEntity by reading and writing database
 * attributes. Each getter calls RTget and each setter calls RTset with the matching attribute id
 * from the entitySchema passed in at creation. Property values therefore live in the database, not
 * in backing fields of this class.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.api.FileAddress
import fleet.diff.frontend.ExpandedMap

public class GitRevisionDiffTabEntityGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  public val entitySchema: GitRevisionDiffTabEntityGeneratedSchema,
) : BaseEntity(eid, GitRevisionDiffTabEntity::class, initialized), GitRevisionDiffTabEntity {
  public override var commit: GitCommitEntity?
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    get() = RTget(this, entitySchema.commitAttr)

    set(entity) {
      RTset<GitRevisionDiffTabEntity>(this, entitySchema.commitAttr, entity)
    }

  public override var directory: FileAddress
    get() = RTget(this, entitySchema.directoryAttr)

    set(address) {
      RTset<GitRevisionDiffTabEntity>(this, entitySchema.directoryAttr, address)
    }

  public override var expandedMap: ExpandedMap
    get() = RTget(this, entitySchema.expandedMapAttr)

    set(map) {
      RTset<GitRevisionDiffTabEntity>(this, entitySchema.expandedMapAttr, map)
    }

  public override var repository: RepositoryEntity
    get() = RTget(this, entitySchema.repositoryAttr)

    set(entity) {
      RTset<GitRevisionDiffTabEntity>(this, entitySchema.repositoryAttr, entity)
    }

  public override var target: GitDiffTarget
    get() = RTget(this, entitySchema.targetAttr)

    set(target) {
      RTset<GitRevisionDiffTabEntity>(this, entitySchema.targetAttr, target)
    }
}
