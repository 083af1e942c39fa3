/*
 * Stores one conflicted file's sides, keyed uniquely by its file address.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique

import fleet.api.FileAddress
import fleet.git.protocol.Conflict

interface ConflictEntity : LegacyEntity {
  @Unique
  var address: FileAddress

  /**
   * Cascade-deleted along with its repository entity.
   */
  @CascadeDeleteBy
  var repository: RepositoryEntity
  var sides: Conflict
}
