package fleet.git.common

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress
import fleet.api.Os
import fleet.api.child
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.common.settings.SettingsKey
import fleet.common.settings.SettingsLocation
import fleet.common.settings.querySettingsKey
import fleet.kernel.change
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import java.io.File

/** A git repository of the workspace: a folder with `.git`. */
data class SharedRepositoryEntity(override val eid: Int) : Entity {
  val worktree: FileAddress by worktreeAttr

  companion object : EntityType<SharedRepositoryEntity>(SharedRepositoryEntity::class, ::SharedRepositoryEntity) {
    /**
     * The repository's work tree, the folder that holds `.git`.
     */
    val worktreeAttr = requiredValue("worktree", FileAddress.serializer())
  }
}

/**
 * Serializable, because the statuses are stored in an entity attribute.
 */
@Serializable
sealed class RepositoryDiscoveryStatus {
  @Serializable
  data object InProgress : RepositoryDiscoveryStatus()

  @Serializable
  data object NotFound : RepositoryDiscoveryStatus()

  @Serializable
  data class Found(val repositories: List<FileAddress>) : RepositoryDiscoveryStatus()

  @Serializable
  data class Failed(val message: String?) : RepositoryDiscoveryStatus()
}

/** The one entity that says, per workspace root, what repository discovery found there. */
data class RepositoryDiscoveryState(override val eid: Int) : Entity {
  /**
   * One status per workspace root; a root's entry is removed when its discovery stops.
   */
  var repositoryStatus: Map<FileAddress, RepositoryDiscoveryStatus> by repositoryStatusAttr

  companion object : EntityType<RepositoryDiscoveryState>(RepositoryDiscoveryState::class, ::RepositoryDiscoveryState) {
    val repositoryStatusAttr =
      requiredValue("repositoryStatus", MapSerializer(FileAddress.serializer(), RepositoryDiscoveryStatus.serializer()))
  }
}

object GitSettings {
  /** When set, only the workspace root itself is checked for `.git`, not its sub-folders. */
  val discoverGitManually = SettingsKey<Boolean>("git.discoverGitManually", false, supportContexts = false,
                                                 operatingSystems = setOf(Os.Linux, Os.Windows, Os.Macos),
                                                 location = SettingsLocation.LOCAL)
}

/**
 * 100 ms, ten checks a second.
 */
private const val DISCOVERY_POLL_MS = 100L

/**
 * The host's repository discovery: for every workspace root, keeps [RepositoryDiscoveryState] and one
 * [SharedRepositoryEntity] per repository found (the root and its direct sub-folders), re-checked ten
 * times a second (so `git init` and a clone show up, and a deleted repository goes before its watchers
 * look at it again). Never returns.
 */
suspend fun runRepositoryDiscovery() {
  change {
    // One entity shared by every root, created only if none is there yet.
    if (RepositoryDiscoveryState.singleOrNull() == null) {
      RepositoryDiscoveryState.new { it[RepositoryDiscoveryState.repositoryStatusAttr] = emptyMap() }
    }
  }
  // Each workspace root gets its own discovery loop.
  each<SharedWorkspaceRootEntity>().launchOnEach { root -> discover(root.dirAddress) }
}

private suspend fun discover(root: FileAddress) {
  val shared = HashMap<FileAddress, SharedRepositoryEntity>()
  // A null status removes this root's entry.
  suspend fun setStatus(status: RepositoryDiscoveryStatus?) = change {
    // At shutdown the state may be gone before this root's discovery stops.
    val state = RepositoryDiscoveryState.singleOrNull() ?: return@change
    state.repositoryStatus = if (status == null) state.repositoryStatus - root else state.repositoryStatus + (root to status)
  }
  // Shown before the first scan has finished.
  var last: RepositoryDiscoveryStatus = RepositoryDiscoveryStatus.InProgress
  setStatus(last)
  try {
    while (true) {
      // Read before the scan, so a command of the plug-in during it ends the next wait early.
      val seen = GitBinary.activityCount
      val status = try {
        // The setting is read on every pass, so a change applies at the next scan.
        val found = findRepositories(root, querySettingsKey(GitSettings.discoverGitManually))
        if (found.isEmpty()) RepositoryDiscoveryStatus.NotFound else RepositoryDiscoveryStatus.Found(found)
      }
      catch (e: Exception) {
        // Example: a root that is no longer a folder reports "<root> is not a folder".
        RepositoryDiscoveryStatus.Failed(e.message ?: e.toString())
      }
      // Entities and state are written only when the result changed, not ten times a second.
      if (status != last) {
        last = status
        val found = (status as? RepositoryDiscoveryStatus.Found)?.repositories.orEmpty()
        change {
          // Any status other than Found, a failure included, counts as no repositories, so every
          // entity of this root is deleted.
          shared.keys.filter { it !in found }.forEach { delete(shared.remove(it)!!) }
          found.filter { it !in shared }.forEach { worktree ->
            shared[worktree] = SharedRepositoryEntity.new { it[SharedRepositoryEntity.worktreeAttr] = worktree }
          }
        }
        // Set after the entities exist, so a reader that sees Found also finds their entities.
        setStatus(status)
      }
      GitBinary.awaitGitActivity(seen, DISCOVERY_POLL_MS)
    }
  }
  finally {
    // The loop ends by cancellation; without NonCancellable these changes could not run, and the
    // entities and status would stay.
    withContext(NonCancellable) {
      change { shared.values.forEach { delete(it) } }
      setStatus(null)
    }
  }
}

private fun findRepositories(root: FileAddress, manually: Boolean): List<FileAddress> {
  val dir = root.toNioPath().toFile()
  if (!dir.isDirectory) throw IllegalStateException("$root is not a folder")
  // `.git` may be a file as well as a folder, as in linked work trees and submodules.
  fun isRepository(f: File) = File(f, ".git").exists()
  val children = if (manually) emptyList()
  else dir.listFiles { f -> f.isDirectory && !f.name.startsWith(".") && isRepository(f) }.orEmpty().sortedBy { it.name }
  // The root comes first, then its sub-folders.
  return listOfNotNull(root.takeIf { isRepository(dir) }) + children.map { root.child(it.name) }
}
