/*
 * Declares the amend state entity: its changed files and a loaded flag, with at most one per
 * repository.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique

interface GitAmendState : LegacyEntity {
  var changes: List<GitDelta>
  @Unique
  @CascadeDeleteBy
  var repository: RepositoryEntity
  var isLoaded: Boolean
}
