/*
 * Implements GitAmendState by sending every property read and write through RTget and RTset with
 * that property's attribute from the schema.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

class GitAmendStateGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  entitySchema: GitAmendStateGeneratedSchema,
) : BaseEntity(eid, GitAmendState::class, initialized), GitAmendState {
  /**
   * Set at construction; its attributes key every property access, and only this class can replace
   * it.
   */
  var entitySchema: GitAmendStateGeneratedSchema = entitySchema
    private set

  /**
   * The getter casts the stored value to the property's declared type.
   */
  override var changes: List<GitDelta>
    get() = RTget(this, entitySchema.changesAttr) as List<GitDelta>
    set(value) {
      RTset(this, entitySchema.changesAttr, value)
    }

  override var repository: RepositoryEntity
    get() = RTget(this, entitySchema.repositoryAttr) as RepositoryEntity
    set(value) {
      RTset(this, entitySchema.repositoryAttr, value)
    }

  override var isLoaded: Boolean
    get() = RTget(this, entitySchema.isLoadedAttr) as Boolean
    set(value) {
      RTset(this, entitySchema.isLoadedAttr, value)
    }
}
