/*
 * Watches a repository's .git directory and turns its file events into HEAD updates. It suspends
 * until the filesystem service and the watch service on that service's host exist. It then emits a
 * rescan first, filters events through FilteredHeadEvents, debounces them by 300 ms and passes
 * each resolved head, with its in-progress operation, to RepositoryHeadCollector.
 */
package fleet.git.frontend

import fleet.api.WatchApi
import fleet.api.watch
import fleet.common.WatchService
import fleet.common.topology.HostServiceEntity
import fleet.common.topology.service
import fleet.kernel.waitForNotNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal suspend fun CoroutineScope.watchRepositoryHeadsBody(repository: RepositoryEntity) {
  // The watch service is found through the host serving this filesystem service, so this lookup
  // must come first.
  val fsService = waitForNotNull {
    RepositoryFsService(repository)()
  }
  val watchApi = waitForNotNull {
    (fsService as HostServiceEntity).servingHost.service(WatchService::class)
  }

  val pathOfDotGit = repository.dotGitPath.path
  GitHeadWatcher.logger.info {
    "Start watching HEAD for ${repository.worktree}"
  }
  (watchApi as WatchApi).watch(pathOfDotGit)
    .onStart { emitRescan(pathOfDotGit) }
    .let { FilteredHeadEvents(it, repository) }
    .debounce(300.toDuration(DurationUnit.MILLISECONDS))
    .mapNotNull {
      // A HEAD that cannot be resolved is skipped instead of being reported
      val head = resolveHead(repository.worktree)
      if (head == null) {
        GitHeadWatcher.logger.warn {
          "Skip updating HEAD for ${repository.worktree} because it was resolved to null"
        }
        null
      }
      else {
        Pair(head, parseInProgressOperation(fsService, repository))
      }
    }
    .collect(RepositoryHeadCollector(repository))
}
