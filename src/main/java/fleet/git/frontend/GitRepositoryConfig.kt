/*
 * Watches a repository's .git folder and reloads its remotes from git each time the config file
 * changes.
 */
package fleet.git.frontend

import fleet.api.FsEvent
import fleet.api.WatchApi
import fleet.api.watch
import fleet.common.WatchService
import fleet.common.topology.Host
import fleet.common.topology.service
import fleet.kernel.change
import fleet.kernel.waitForNotNull
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onStart
import kotlin.time.Duration.Companion.milliseconds

/**
 * Keeps the repository's remotes equal to its git config: read at start and after each change of
 * `.git/config`.
 */
internal suspend fun watchRepositoryConfigsBlock(repository: RepositoryEntity, host: Host) {
  // Suspends until the host offers a watch service; the cast requires that service to implement
  // WatchApi.
  val watchApi = waitForNotNull { host.service(WatchService::class) } as WatchApi
  val dotGit = repository.dotGitPath.path
  val config = dotGitFile(repository.worktree, "config").path
  // The initial Rescan forces a first read at start. Rescans always pass the filter, and events
  // that come within 300 ms of each other collapse into one read.
  watchApi.watch(dotGit)
    .onStart { emit(FsEvent.Rescan(dotGit)) }
    .filter { it is FsEvent.Rescan || it.path == config }
    .debounce(300.milliseconds)
    .collect {
      val remotes = withGit(repository) { listRemotes(repository.worktree) }
      change {
        // The remotes are written only when they differ, so an unchanged config leaves the entity
        // untouched.
        if (repository.remotes != remotes) repository.remotes = remotes
      }
    }
}
