/*
 * Backs the executor entity of each database entity id with four properties whose attribute ids
 * come from the schema object that built it. Each getter casts the stored value to the declared
 * type without checking, so only the outer type is verified when the value is read.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.api.BackendProgress
import fleet.util.UID
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.channels.Channel

// GENERATED IMPLEMENTATION BY RHIZOMEDB TOOLKIT. DO NOT MODIFY THIS CODE

/**
 * Every property reads and writes its attribute through RTget/RTset; nothing is cached here.
 */
@Suppress("UNCHECKED_CAST")
class RepositoryCommandsExecutorGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: RepositoryCommandsExecutorGeneratedSchema,
) : BaseEntity(eid, RepositoryCommandsExecutor::class, initialized), RepositoryCommandsExecutor {
  /**
   * The stored value is the channel object itself, so writing a new channel replaces the queue
   * rather than adding to it.
   */
  override var commands: Channel<GitCommand>
    get() = RTget(this, entitySchema.commandsAttr) as Channel<GitCommand>
    set(value) { RTset(this, entitySchema.commandsAttr, value) }
  /**
   * RepositoryEntity.locked reads this set and counts the repository as locked while it has any
   * id.
   */
  override var locks: PersistentSet<UID>
    get() = RTget(this, entitySchema.locksAttr) as PersistentSet<UID>
    set(value) { RTset(this, entitySchema.locksAttr, value) }
  override var progress: List<BackendProgress>
    get() = RTget(this, entitySchema.progressAttr) as List<BackendProgress>
    set(value) { RTset(this, entitySchema.progressAttr, value) }
  /**
   * Declared as a unique, cascade-deleted reference, so each repository has at most one executor.
   */
  override var repository: RepositoryEntity
    get() = RTget(this, entitySchema.repositoryAttr) as RepositoryEntity
    set(value) { RTset(this, entitySchema.repositoryAttr, value) }
}
