/*
 * Declares a stored entity holding a repository's branch list and a map from ref name to a
 * nullable Int.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity

import fleet.git.protocol.VcsBranch

interface GitBranchesState : LegacyEntity {
  @CascadeDeleteBy
  var repository: RepositoryEntity

  var branches: List<VcsBranch>
  var refnameToIndex: Map<String, Int?>
}
