/*
 * Records how long each git status run takes and watches for status that stays slow. The first
 * sample is logged as time to initial status and later ones as command execution time. A rolling
 * window keeps the 15 newest samples. Once the window is full and its average passes the slow
 * threshold, the repository's host is notified once.
 */
package fleet.git.frontend

import fleet.common.log
import fleet.common.topology.Host
import fleet.git.common.GitReports
import fleet.git.protocol.Stats
import fleet.kernel.plugins.PluginScope
import kotlin.collections.ArrayDeque

internal class StatusStatsProcessor(
  private val pluginScope: PluginScope,
  private val repository: RepositoryEntity,
  private val latestStats: ArrayDeque<Stats> = ArrayDeque(),
  private var initialized: Boolean = false,
  private var notifiedSlowStatus: Boolean = false,
) {
  suspend fun process(stats: Stats) {
    log(if (initialized) GitReports.commandExecTimeMs else GitReports.timeToInitialStatus, "status", stats.durationMs)
    latestStats.addLast(stats)
    // keep only the 15 most recent samples
    while (latestStats.size > 15) {
      latestStats.removeFirst()
    }
    if (initialized &&
        latestStats.size >= 15 &&
        getAverageExecDuration(latestStats) > GIT_SLOW_STATUS_EXEC_TIME_THRESHOLD &&
        !notifiedSlowStatus) {
      val host = Host.lookup(repository.worktree.hostId)
      if (host != null) {
        notifyStatusMayBeSlow(pluginScope, host, repository)
        // This flag is set only after a host is found, so a failed lookup lets a later sample
        // retry the notice.
        notifiedSlowStatus = true
      }
    }
    initialized = true
  }
}
