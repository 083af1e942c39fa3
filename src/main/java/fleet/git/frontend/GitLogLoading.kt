package fleet.git.frontend

import fleet.api.ProcessCommand
import fleet.git.common.GitBinary
import fleet.git.common.lines
import fleet.git.protocol.VcsCommit
import fleet.git.protocol.VcsGraphNode
import fleet.git.protocol.VcsGraphQuery
import fleet.kernel.Kernel
import fleet.kernel.change
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import kotlin.time.Duration
import kotlin.time.TimeSource

/**
 * One commit of `git log` for RevListCommitCollector: a header line of NUL-separated fields, then
 * the raw message ended by a NUL.
 */
private const val REV_LIST_FORMAT = "%H%x00%h%x00%P%x00%an%x00%ae%x00%at%x00%cn%x00%ce%x00%ct%n%B%x00"

/** The commits of `git log --format=REV_LIST_FORMAT` output lines. */
internal fun Flow<String>.parseRevList(): Flow<VcsCommit> = flow {
  // Parse state sits in Ref holders that the collector object keeps across lines, because one
  // commit spans several lines.
  val messageBuilder = Ref.ObjectRef<StringBuilder?>()
  val commitInfo = Ref.ObjectRef<CommitInfo>()
  commitInfo.element = CommitInfo()
  collect(RevListCommitCollector<Unit>(this, messageBuilder, commitInfo))
}

/**
 * Runs git log for [query] and emits the matching commits, stored as entities, in batches of what
 * arrived within [delay]; each commit carries the log offset that follows it.
 */
internal suspend fun FlowCollector<List<CommitWithOffset>>.fetchCommitsBody(
  git: GitBinary,
  repo: RepositoryEntity,
  query: VcsGraphQuery,
  delay: Duration,
) {
  // --skip starts git's output at the requested log offset, so pages continue where the last one
  // ended.
  val process = git.spawn("log", listOf("--format=$REV_LIST_FORMAT", "--skip=${query.skip}") + query.revisionArgs(), repo.worktree)
  val failed = Ref.BooleanRef()
  val hasRecords = Ref.BooleanRef()
  // Starts true. GitLogCollector updates it.
  hasRecords.element = true
  val skip = Ref.LongRef()
  // Starts at the query's offset and is advanced by the collector.
  skip.element = query.skip
  val nodes = flow<VcsGraphNode> {
    GitLogCollector(this, failed, hasRecords, skip, query)(process.stdout.lines(), process.stderr.lines(), process)
  }
  var batch = ArrayList<VcsGraphNode>()
  suspend fun flush() {
    // The batch is swapped out before the suspending emit, so the emitted list is never added to
    // afterwards.
    val commits = batch
    batch = ArrayList()
    // All commits of a batch are stored in one change. The offset is index + 1; for example, the
    // commit at log index 99 carries 100, the skip of the next page.
    emit(change { commits.map { CommitWithOffset(CommitUpsert(it.commit, repo)(this), it.index + 1) } })
  }
  // git runs outside the plug-in's coroutines: the host counts the read as work in progress
  Kernel.busy {
    try {
      var mark = TimeSource.Monotonic.markNow()
      nodes.collect { node ->
        batch.add(node)
        // Elapsed time is checked only when a commit arrives, so a batch can wait longer than
        // delay while git is silent.
        if (mark.elapsedNow() >= delay) {
          flush()
          mark = TimeSource.Monotonic.markNow()
        }
      }
      // Sends the commits that arrived after the last timed flush.
      if (batch.isNotEmpty()) flush()
    }
    finally {
      // The collector may stop early (enough commits): git is not left running.
      if (!process.exitCode.isCompleted) withContext(NonCancellable) { process.send(ProcessCommand.Terminate) }
    }
  }
}

/**
 * Loads up to [count] more commits of [ref] into the list, with the list's filters; nothing
 * happens once the log is complete.
 */
suspend fun GitCommitListEntity.loadNextPage(ref: GitRefEntity, count: Long) {
  // A ref that resolves to no commit loads nothing.
  val commit = ref.commit() ?: return
  if (presentation.isFinished()) return
  // Relative to the work tree, falling back to "." when relativePath gives null. It is passed
  // after "--" so git reads it as a path, not a revision.
  val path = pathFilter.fileAddress?.let { GitBinary.relativePath(repository.worktree, it) ?: "." }
  // Continues from the list's current log offset.
  loadCommits(this, count) {
    VcsGraphQuery(
      ref = commit.asRef(),
      additionalArgs = if (path != null) listOf("--", path) else emptyList(),
      author = authorFilter.vcsAuthor(),
      skip = presentation.logOffset,
      text = textFilter,
    )
  }
}
