package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.RetractableEntity
import com.jetbrains.rhizomedb.Unique
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.api.child
import fleet.git.protocol.GitFileStatus
import fleet.git.protocol.ProtocolStatus
import fleet.git.protocol.ProtocolStatusEntry
import fleet.git.protocol.Stats
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.channels.Channel

/**
 * Turns the statuses that git reports for a repository into FileStatusEntity and ConflictEntity
 * rows. watchRepositoryStatus sends the statuses, run applies them one at a time.
 */
interface GitStatusUpdater : RetractableEntity, LegacyEntity {
  /**
   * One updater per repository.
   */
  @Unique
  var repository: RepositoryEntity

  /**
   * True until the first status of a run is applied.
   */
  var updatingStatus: Boolean
  /**
   * Statuses queue here and run applies them in the order they were sent.
   */
  var messages: Channel<ProtocolStatus>

  suspend fun send(status: ProtocolStatus) {
    messages.send(status)
  }

  suspend fun run(pluginScope: PluginScope) {
    val stats = StatusStatsProcessor(pluginScope, repository)
    // The flag is raised before the first message is taken, so it stays true until one status has
    // been applied.
    change(UpdatingStatusTrue(this))
    for (status in messages) {
      // The rows and the cleared flag are written in one change, so the flag is never seen false
      // while the rows are still old.
      change {
        applyStatus(repository, status)
        UpdatingStatusFalse(this@GitStatusUpdater)(this)
      }
      // Stats are processed after the change has been applied, outside it.
      stats.process(status.stats)
    }
  }
}

/**
 * Average git status time (ms) above which the user is told that statuses may lag.
 */
internal const val GIT_SLOW_STATUS_EXEC_TIME_THRESHOLD: Long = 3000

/**
 * An empty deque gives NaN, and NaN is never above the threshold.
 */
internal fun getAverageExecDuration(stats: ArrayDeque<Stats>): Double = stats.map { it.durationMs.toDouble() }.average()

/**
 * Makes the rows of the repository match the status: one FileStatusEntity per changed path, a
 * ConflictEntity per conflicted one; rows of paths that are no longer listed are deleted.
 */
private fun ChangeScope.applyStatus(repository: RepositoryEntity, status: ProtocolStatus) {
  val worktree = repository.worktree
  val listed = HashSet<FileAddress>()
  for (entry in status.entries) {
    val address = worktree.resolveRelative(entry.path)
    listed.add(address)
    val (staged, unstaged) = when (entry) {
      is ProtocolStatusEntry.Conflict -> GitFileStatus.Conflict to GitFileStatus.Conflict
      is ProtocolStatusEntry.Changed -> entry.staged to entry.unstaged
    }
    // Only a Changed entry carries an old path; a conflict clears it.
    val oldAddress = (entry as? ProtocolStatusEntry.Changed)?.oldPath?.let { worktree.resolveRelative(it) }
    val existing = lookupOne(FileStatusEntity::address, address)
    if (existing == null) {
      new(FileStatusEntity::class) {
        ParseFilesStatusEntityInitializer(repository, address, staged, status.indexMTime, unstaged)(this)
        this.oldAddress = oldAddress
      }
    }
    else {
      // Each attribute is written only when its value differs, so an unchanged entry produces no
      // writes.
      if (existing.repo != repository) existing.repo = repository
      // Both statuses take the status's index mtime, so a speculative Long.MAX_VALUE time differs
      // and is replaced here.
      GitStatusWithTimestamp(staged, status.indexMTime).let { if (existing.gitStaged != it) existing.gitStaged = it }
      GitStatusWithTimestamp(unstaged, status.indexMTime).let { if (existing.gitUnstaged != it) existing.gitUnstaged = it }
      if (existing.oldAddress != oldAddress) existing.oldAddress = oldAddress
    }
    val conflict = lookupOne(ConflictEntity::address, address)
    when {
      entry !is ProtocolStatusEntry.Conflict -> conflict?.let { delete(it) }
      conflict == null -> new(ConflictEntity::class) { ParseFilesStatusConflictInitializer(repository, address, entry)(this) }
      conflict.sides != entry.conflict -> conflict.sides = entry.conflict
    }
  }
  // This must follow the loop, since listed holds every address only then; an empty status deletes
  // all rows of the repository.
  repository.changes.filter { it.address !in listed }.forEach { GitStatusDeleter(it, it.address)(this) }
  // Conflicts are scanned across all repositories and filtered to this one.
  byEntityType(ConflictEntity::class).filter { it.repository == repository && it.address !in listed }.forEach { delete(it) }
}

/**
 * The address of a '/'-separated path relative to this work tree.
 */
private fun FileAddress.resolveRelative(relativePath: String): FileAddress =
  relativePath.split('/').filter { it.isNotEmpty() }.fold(this) { address, segment -> address.child(segment) }
