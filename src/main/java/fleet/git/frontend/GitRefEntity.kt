/*
 * Database entity for a git ref, exposing its commit, display text and protocol ref; it is deleted
 * along with its repository.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.git.protocol.GitRef

interface GitRefEntity : LegacyEntity {
  fun commit(): GitCommitEntity?
  fun presentable(): String
  fun asRef(): GitRef

  @CascadeDeleteBy
  var repository: RepositoryEntity
}
