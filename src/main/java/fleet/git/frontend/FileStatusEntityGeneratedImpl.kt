/*
 * Backs FileStatusEntity with database storage: each property reads or writes its attribute from
 * the given schema through RTget and RTset, so the object keeps no field values of its own.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.api.FileAddress
import fleet.util.UID

internal class FileStatusEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: FileStatusEntityGeneratedSchema): BaseEntity(eid, FileStatusEntity::class, initialized), FileStatusEntity {
  /**
   * Non-null properties cast the stored value directly, so reading one whose attribute holds null
   * throws instead of returning null.
   */
  override var address: FileAddress
    get() = RTget(this, entitySchema.addressAttr) as FileAddress
    set(value) { RTset(this, entitySchema.addressAttr, value) }
  override var gitStaged: GitStatusWithTimestamp
    get() = RTget(this, entitySchema.gitStagedAttr) as GitStatusWithTimestamp
    set(value) { RTset(this, entitySchema.gitStagedAttr, value) }
  override var gitUnstaged: GitStatusWithTimestamp
    get() = RTget(this, entitySchema.gitUnstagedAttr) as GitStatusWithTimestamp
    set(value) { RTset(this, entitySchema.gitUnstagedAttr, value) }
  /**
   * The nullable cast here and for pendingRequest lets an absent value read as null.
   */
  override var oldAddress: FileAddress?
    get() = RTget(this, entitySchema.oldAddressAttr) as FileAddress?
    set(value) { RTset(this, entitySchema.oldAddressAttr, value) }
  override var pendingRequest: UID?
    get() = RTget(this, entitySchema.pendingRequestAttr) as UID?
    set(value) { RTset(this, entitySchema.pendingRequestAttr, value) }
  override var repo: RepositoryEntity
    get() = RTget(this, entitySchema.repoAttr) as RepositoryEntity
    set(value) { RTset(this, entitySchema.repoAttr, value) }
  override var speculativeStaged: GitStatusWithTimestamp
    get() = RTget(this, entitySchema.speculativeStagedAttr) as GitStatusWithTimestamp
    set(value) { RTset(this, entitySchema.speculativeStagedAttr, value) }
  override var speculativeUnstaged: GitStatusWithTimestamp
    get() = RTget(this, entitySchema.speculativeUnstagedAttr) as GitStatusWithTimestamp
    set(value) { RTset(this, entitySchema.speculativeUnstagedAttr, value) }
}
