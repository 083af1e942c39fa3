package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.BackendProgress
import fleet.api.BackendProgressId
import fleet.api.ProcessCommand
import fleet.api.ProtocolPath
import fleet.frontend.auth.AuthHelper
import fleet.git.common.GitBinary
import fleet.git.common.GitOutput
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import fleet.util.UID
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlin.jvm.internal.Ref

/**
 * The queue of the repository, created on first use.
 */
fun ChangeScope.executorOf(repository: RepositoryEntity): RepositoryCommandsExecutor =
  lookupOne(RepositoryCommandsExecutor::repository, repository) ?: new(RepositoryCommandsExecutor::class) {
    // The channel is unlimited, so send in submitCommand never waits on a busy queue.
    this.repository = repository
    locks = persistentSetOf()
    commands = Channel(Channel.UNLIMITED)
    progress = emptyList()
  }

/**
 * Reads first, so an executor that already exists needs no change.
 */
suspend fun getExecutor(repository: RepositoryEntity): RepositoryCommandsExecutor =
  lookupOne(RepositoryCommandsExecutor::repository, repository) ?: change { executorOf(repository) }

/**
 * Pass lock = false for commands whose id tryLock has already locked.
 */
internal suspend fun submitCommand(repository: RepositoryEntity, command: GitCommand, lock: Boolean) {
  val executor = change {
    // The lock is added in the same change that finds or creates the executor, before the command
    // is queued.
    executorOf(repository).also { if (lock) it.locks = it.locks.add(command.id) }
  }
  executor.commands.send(command)
}

/**
 * Locks every repository for the id, or none of them when one is locked already.
 */
suspend fun tryLock(repositories: Collection<RepositoryEntity>, id: UID): Boolean = change {
  if (repositories.any { it.locked }) false
  else {
    // Executors are created for repositories that lack one, so the lock has somewhere to live.
    repositories.forEach { repository -> executorOf(repository).let { it.locks = it.locks.add(id) } }
    true
  }
}

/**
 * Queues a command whose id was locked by tryLock.
 */
suspend fun submitNoLock(repository: RepositoryEntity, command: GitCommand) {
  submitCommand(repository, command, lock = false)
}

/**
 * Runs the queue of every repository: commands one after another, consecutive Stage commands as
 * one batch. A batch releases its locks and confirms or fails its pending file statuses.
 */
suspend fun processCommandQueues(pluginScope: PluginScope) {
  // One loop per repository: different repositories run side by side, while each repository's
  // commands run in order.
  each<RepositoryEntity>().launchOnEach { repository ->
    val executor = change { executorOf(repository) }
    var next: GitCommand? = null
    while (true) {
      // A command read ahead while batching is run next, so it is never dropped.
      val first = next ?: executor.commands.receive()
      next = null
      val batch = mutableListOf(first)
      // Only a Stage at the head collects more, and tryReceive takes only what is already queued,
      // never waiting. For example, Stage, Stage, Commit gives a batch of two stages, then the
      // commit on its own.
      while (first is GitCommand.Stage) {
        val command = executor.commands.tryReceive().getOrNull() ?: break
        if (command is GitCommand.Stage) batch.add(command) else { next = command; break }
      }
      runBatch(executor, batch)
    }
  }
}

private suspend fun runBatch(executor: RepositoryCommandsExecutor, batch: List<GitCommand>) {
  val output = Ref.ObjectRef<GitOutput>()
  // Statuses git reads from an index written after this moment win over the speculative ones.
  val indexMTime = System.currentTimeMillis()
  try {
    ExecuteBatchJob(executor, { commands -> output.element = execute(this, executor, commands) }, batch)()
  }
  catch (e: CancellationException) {
    // Cancellation is rethrown, so the loop stops and the state change below is skipped.
    throw e
  }
  catch (e: Throwable) {
    // Other errors are logged and notified. The batch is still finished below, and the loop goes
    // on.
    GitWatcher.logger.error(e) { "Git command failed for ${executor.repository.worktree}" }
    change { createGitErrorNotification("Git command failed: ${e.message}") }
  }
  // Runs after success and after failure; output stays unset when execute threw.
  change { ExecuteBatchChange(output, batch, indexMTime, executor).invoke(this) }
  // A throw leaves output null, so waiters on a commit get false.
  batch.filterIsInstance<GitCommand.Commit>().forEach { it.executionSucceeded.complete(output.element?.exitCode == 0) }
}

private suspend fun execute(git: GitBinary, executor: RepositoryCommandsExecutor, batch: List<GitCommand>): GitOutput {
  val repository = executor.repository
  // The first command picks the branch; only Stage batches hold more than one command.
  return when (val command = batch.first()) {
    is GitCommand.Stage ->
      withProgressBar(executor, "git add", "Staging files…") { id, control ->
        ExecuteGitCommandsChunks(batch.filterIsInstance<GitCommand.Stage>(), git, executor)(id, control)
      }
    is GitCommand.StageFile ->
      withProgressBar(executor, "git update-index", "Staging changes…", ExecuteStageFileCommand(git, executor, command)::invoke)
    is GitCommand.Unstage ->
      withProgressBar(executor, "git reset", "Unstaging files…") { _, _ -> withErrorNotification { unstage(git, repository, command.paths) } }
    is GitCommand.Revert ->
      withProgressBar(executor, "git checkout", "Reverting files…") { _, _ -> withErrorNotification { revertFiles(git, repository, command) } }
    is GitCommand.Commit ->
      withProgressBar(executor, "git commit", "Committing…") { _, _ -> withErrorNotification { commitIndex(git, repository, command) } }
    is GitCommand.Continue ->
      withProgressBar(executor, "git ${command.cli} --continue", "Continuing ${command.cli}…") { _, _ ->
        withErrorNotification { continueOperation(git, repository, command) }
      }
    is GitCommand.Skip ->
      withProgressBar(executor, "git ${command.cli} --skip", "Skipping…") { _, _ ->
        withErrorNotification { git.exec("-c", listOf("core.editor=true", command.cli, "--skip"), repository.worktree) }
      }
    is GitCommand.Abort ->
      withProgressBar(executor, "git ${command.cli} --abort", "Aborting ${command.cli}…") { _, _ ->
        withErrorNotification { git.exec(command.cli, listOf("--abort"), repository.worktree) }
      }
    is GitCommand.Checkout ->
      withProgressBar(executor, "git checkout ${command.branch}", "Checking out…", CheckoutSequence(command, executor, git)::invoke)
    is GitCommand.Push ->
      withProgressBar(executor, "git push", "Pushing…", gitQueuePushStep(executor, git, command))
    is GitCommand.Pull ->
      withProgressBar(executor, "git pull", "Pulling…") { id, control ->
        withNotification("Pulled successfully", "Failed to pull") {
          executor.execGit(id) { collector ->
            git.pull(repository, command.user, (repository.head as? GitBranchEntity)?.remote, command.pullOptions, control, AuthHelper(), collector = collector)
          }
        }
      }
    is GitCommand.Sync ->
      withProgressBar(executor, "git pull", "Updating…", SyncSequence(git, executor, command)::invoke)
  }
}

/**
 * Shows a progress on the executor while block runs; block gets the progress id and the channel
 * that controls the git process.
 */
suspend fun <T> withProgressBar(
  executor: RepositoryCommandsExecutor,
  commandLine: String,
  title: String,
  block: suspend (BackendProgressId, Channel<ProcessCommand>) -> T,
): T {
  val progressId = BackendProgressId()
  // Unlimited, so commands sent to the git process never block the sender.
  val control = Channel<ProcessCommand>(Channel.UNLIMITED)
  // The progress is shown before block starts, so it covers the whole run.
  change { executor.progress += BackendProgress(id = progressId, title = title, explicitCommand = commandLine) }
  try {
    return block(progressId, control)
  }
  finally {
    // Closing the channel and removing the progress happen also when block throws or is cancelled.
    control.close()
    change { executor.progress = executor.progress.filterNot(progressIdMatcher(progressId)) }
  }
}

suspend fun updateProgress(executor: RepositoryCommandsExecutor, progressId: BackendProgressId, update: (BackendProgress) -> BackendProgress) {
  val matches = progressIdMatcher(progressId)
  change { executor.progress = executor.progress.map { if (matches(it)) update(it) else it } }
}

/**
 * The last percentage in a git progress line, as a fraction.
 */
internal fun progressFraction(line: String): Double? =
  Regex("(\\d{1,3})%").findAll(line).lastOrNull()?.groupValues?.get(1)?.toDouble()?.div(100)

/**
 * The files marked with the batch's ids keep their speculative status until git reports an index
 * written at or after indexMTime.
 */
internal fun confirmRequest(scope: ChangeScope, batch: List<GitCommand>, indexMTime: Long) {
  batch.flatMap { lookup(FileStatusEntity::pendingRequest, it.id) }.forEach { status ->
    status.pendingRequest = null
    // Only the index time changes; the speculative status values stay.
    status.speculativeStaged = status.speculativeStaged.copy(indexMTime = indexMTime)
    status.speculativeUnstaged = status.speculativeUnstaged.copy(indexMTime = indexMTime)
    lookupOne(GitStagedDocumentContentEntity::address, status.address)?.let {
      // The document time is only ever lowered, to indexMTime.
      if (it.speculativeDocumentIndexMTime > indexMTime) it.speculativeDocumentIndexMTime = indexMTime
    }
  }
}

/**
 * The files marked with the batch's ids go back to the status git reported.
 */
internal fun failRequest(scope: ChangeScope, batch: List<GitCommand>) {
  batch.flatMap { lookup(FileStatusEntity::pendingRequest, it.id) }.forEach { status ->
    status.pendingRequest = null
    // The speculative status values are replaced by what git last reported.
    status.speculativeStaged = status.gitStaged
    status.speculativeUnstaged = status.gitUnstaged
    // 0 is older than any index, so git's staged content wins.
    lookupOne(GitStagedDocumentContentEntity::address, status.address)?.let { it.speculativeDocumentIndexMTime = 0 }
  }
}

private fun relativePaths(repository: RepositoryEntity, paths: List<ProtocolPath>): List<String> =
  paths.map { it.relativeSegmentsTo(repository.worktree.path).joinToString("/") }

/**
 * `git add -A` of the paths, so deleted files are staged as removed.
 */
internal suspend fun stage(git: GitBinary, repository: RepositoryEntity, paths: List<ProtocolPath>, control: Channel<ProcessCommand>): GitOutput =
  git.exec("add", listOf("-A", "--") + relativePaths(repository, paths), repository.worktree)

/**
 * Writes content as a blob and puts it into the index at path, keeping the file mode.
 */
internal suspend fun stage(git: GitBinary, repository: RepositoryEntity, path: ProtocolPath, content: String, control: Channel<ProcessCommand>): GitOutput {
  val relative = relativePaths(repository, listOf(path)).single()
  // The content goes through a temp file, which finally deletes also when git fails.
  val file = kotlin.io.path.createTempFile("git-stage").toFile()
  try {
    file.writeText(content)
    // --path makes git hash the content as if it were at that path, applying that path's filters.
    val blob = git.exec("hash-object", listOf("-w", "--path", relative, file.absolutePath), repository.worktree)
    // A failed hash-object is returned before the index is touched.
    if (blob.exitCode != 0) return blob
    // ls-files -s prints "<mode> <object> <stage>\t<path>", and the mode is the first field. A
    // file not yet in the index gives empty output, and then the regular-file mode 100644.
    val mode = git.exec("ls-files", listOf("-s", "--", relative), repository.worktree).stdout.trim().substringBefore(' ').ifEmpty { "100644" }
    // --cacheinfo takes "mode,object,path", for example "100755,<object>,bin/run".
    return git.exec("update-index", listOf("--add", "--cacheinfo", "$mode,${blob.stdout.trim()},$relative"), repository.worktree)
  }
  finally {
    file.delete()
  }
}

private suspend fun unstage(git: GitBinary, repository: RepositoryEntity, paths: List<ProtocolPath>): GitOutput {
  val relative = listOf("--") + relativePaths(repository, paths)
  // With no commit yet there is no HEAD to reset to, so the paths just leave the index.
  return if (repository.head.commit() == null) git.exec("rm", listOf("--cached", "-r", "-q", "--ignore-unmatch") + relative, repository.worktree)
  else git.exec("reset", listOf("-q", "HEAD") + relative, repository.worktree)
}

private suspend fun revertFiles(git: GitBinary, repository: RepositoryEntity, command: GitCommand.Revert): GitOutput {
  val worktree = repository.worktree
  var output: GitOutput? = null
  // Added files leave the index and the disk; modified and removed ones come back from HEAD.
  if (command.added.isNotEmpty()) {
    val added = listOf("--") + relativePaths(repository, command.added)
    // -f also deletes the file from disk, and --ignore-unmatch keeps a path already gone from the
    // index from failing the whole command.
    output = git.exec("rm", listOf("-r", "-f", "-q", "--ignore-unmatch") + added, worktree)
    if (output.exitCode != 0) return output
    // clean removes whatever was left on disk without ever being in the index.
    output = git.exec("clean", listOf("-f", "-q") + added, worktree)
    if (output.exitCode != 0) return output
  }
  val restored = command.modified + command.removed
  if (restored.isNotEmpty()) {
    // Restores both the index and the work tree from HEAD.
    output = git.exec("checkout", listOf("HEAD", "--") + relativePaths(repository, restored), worktree)
  }
  // A revert with no paths still returns an output, from a plain status.
  return output ?: git.exec("status", listOf("--porcelain"), worktree)
}

private suspend fun commitIndex(git: GitBinary, repository: RepositoryEntity, command: GitCommand.Commit): GitOutput {
  val amend = if (command.amend) listOf("--amend") else emptyList()
  // `git -c user.name=… -c user.email=… commit`: the detected user commits even without a config.
  return git.exec("-c", listOf("user.name=${command.user.name}", "-c", "user.email=${command.user.email}",
                               "commit", "-q", "-m", command.message) + amend, repository.worktree)
}

private suspend fun continueOperation(git: GitBinary, repository: RepositoryEntity, command: GitCommand.Continue): GitOutput {
  // A merge is concluded by committing with the message.
  if (command.cli == "merge") return git.exec("commit", listOf("-q", "-m", command.message), repository.worktree)
  // With files selected, the commit that continues the operation carries the message; a cherry-pick
  // or revert of one commit has no sequence left to go on with after it.
  if (command.needCommit) {
    val output = git.exec("commit", listOf("-q", "-m", command.message), repository.worktree)
    // A rebase always goes on. A cherry-pick or revert goes on only when the sequencer directory
    // exists, which git keeps while several commits remain.
    val sequence = command.cli == "rebase" || dotGitFile(repository.worktree, "sequencer").toNioPath().toFile().exists()
    if (output.exitCode != 0 || !sequence) return output
  }
  // The operation goes on with git's message, with no editor opened.
  return git.exec("-c", listOf("core.editor=true", command.cli, "--continue"), repository.worktree)
}
