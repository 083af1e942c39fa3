package fleet.git.common

import fleet.common.Statistics
import fleet.common.log
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.worker

/** The plug-in's statistics reports; recorded through the host's statistics log. */
object GitReports {
  /**
   * toString is the id, so the log shows the report's id.
   */
  data class Report(val id: String) {
    override fun toString(): String = id
  }

  val commandExecTimeMs = Report("git.command.exec.time.ms")
  val timeToInitialStatus = Report("git.status.initial.time.ms")
  val gitVersion = Report("git.version")
  val commercialUse = Report("git.commercial.use")

  val all: List<Report> = listOf(commandExecTimeMs, timeToInitialStatus, gitVersion, commercialUse)

  /** Reports are recorded only once [registerGitReports] ran. */
  @Volatile
  var registered: Boolean = false
    /**
     * Only register can set it.
     */
    private set

  internal fun register() {
    registered = true
  }

  fun record(report: Report, key: String, value: Any?) {
    // Before registration records are dropped, not kept for later.
    if (registered) log(report, key, value)
  }

  /** What was recorded for [report], as (key, value). */
  fun recorded(report: Report): List<Pair<String, Any?>> =
    synchronized(Statistics.records) { Statistics.records.filter { it.first == report }.map { it.second to it.third } }
}

fun registerGitReports() {
  GitReports.register()
}

/** Runs `git --version` once and records it. */
fun ContributionScope.startGitVersionReporting() {
  // Runs in the background, so plug-in start does not wait for git.
  worker("git version reporting") {
    val output = GitBinary().exec("--version", emptyList(), null)
    // A failed run gives null, and the record then holds "unknown:" with git's output.
    val version = output.stdout.trim().removePrefix("git version ").takeIf { output.exitCode == 0 }
    GitReports.record(GitReports.gitVersion, "version", version ?: "unknown: ${output.combinedOutput()}")
  }
}
