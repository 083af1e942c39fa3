package fleet.git.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.Indexed
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique
import fleet.api.FileAddress
import fleet.util.UID

internal interface FileStatusEntity : LegacyEntity {
  /**
   * Deleting the repository cascades to every file status that points at it.
   */
  @CascadeDeleteBy var repo: RepositoryEntity
  /**
   * Unique: at most one entity per address, so an address can be used to look up its status
   * entity.
   */
  @Unique var address: FileAddress
  var oldAddress: FileAddress?
  @Indexed var pendingRequest: UID?
  var speculativeStaged: GitStatusWithTimestamp
  var speculativeUnstaged: GitStatusWithTimestamp
  var gitStaged: GitStatusWithTimestamp
  var gitUnstaged: GitStatusWithTimestamp
}
