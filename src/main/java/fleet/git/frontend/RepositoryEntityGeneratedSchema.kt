/*
 * Holds the repository entity's attribute ids and creates the generated implementation for a given
 * entity id.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

// GENERATED IMPLEMENTATION BY RHIZOMEDB TOOLKIT. DO NOT MODIFY THIS CODE

class RepositoryEntityGeneratedSchema(
  val authorsAttr: Long,
  val belongsToAWorkspaceRootAttr: Long,
  val dotGitPathAttr: Long,
  val gitUserAttr: Long,
  val headAttr: Long,
  val inProgressOperationAttr: Long,
  val remotesAttr: Long,
  val worktreeAttr: Long
) : EntityFactory {
  /**
   * Each new instance gets this schema, so all of them read the same attribute ids.
   */
  override fun create(eid: Int, initialized: Boolean): Entity {
    return RepositoryEntityGeneratedImpl(eid, initialized, this)
  }
}
