/*
 * Streams commits parsed from a git process's stdout into a graph-node collector, then checks the
 * process exit status. Each commit becomes a node whose row number is offset by the shared skip
 * count, and only nodes that the query matches are emitted. Results go back through shared refs:
 * hasRecords is cleared when stdout yields no commits, and failed is set on a nonzero exit code.
 */
package fleet.git.frontend

import fleet.api.SpawnedProcess
import fleet.api.getExitCode
import fleet.git.protocol.VcsGraphNode
import fleet.git.protocol.VcsGraphQuery
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.toList
import kotlin.jvm.internal.Ref

internal class GitLogCollector(
  private val flow: FlowCollector<VcsGraphNode>,
  private val failed: Ref.BooleanRef,
  private val hasRecords: Ref.BooleanRef,
  private val skip: Ref.LongRef,
  private val query: VcsGraphQuery,
) {
  suspend operator fun invoke(stdout: Flow<String>, stderr: Flow<String>, it: SpawnedProcess) {
    // Counts every parsed commit, including ones the query later rejects, so with skip 100 the
    // third commit is row 102 even if the first two were filtered out.
    var rev = 0
    flow.emitAll(
      stdout
        .parseRevList()
        .onEmpty { hasRecords.element = false }
        // rows are numbered after the ones already skipped
        .map { commit -> VcsGraphNode(skip.element + rev++, commit) }
        .filter { node -> query.matches(node) }
    )
    val status = it.exitCode.await()
    when (status.getExitCode()) {
      0 -> Unit
      else -> {
        when {
          // failed is set whether or not error logging is enabled; stderr is read only for the log
          // message.
          !GitLog.logger.isErrorEnabled -> failed.element = true
          else -> {
            GitLog.logger.error("git log has failed with exit code $status: ${stderr.toList().joinToString()}")
            failed.element = true
          }
        }
      }
    }
  }
}
