package fleet.git.common

import fleet.api.ExitStatus
import fleet.api.FileAddress
import fleet.api.ProcessCommand
import fleet.api.SpawnedProcess
import fleet.frontend.auth.AuthHelper
import fleet.frontend.layout.WindowEntity
import fleet.git.frontend.GitFetchOptions
import fleet.git.frontend.GitPullOptions
import fleet.git.frontend.GitPushOptions
import fleet.git.frontend.GitRemoteBranch
import fleet.git.frontend.RepositoryEntity
import fleet.git.protocol.GitFileStatus
import fleet.git.protocol.Oid
import fleet.git.protocol.VcsAuthor
import fleet.git.protocol.VcsCommit
import fleet.git.protocol.VcsCommitMeta
import fleet.git.protocol.VcsCommitter
import fleet.kernel.Kernel
import fleet.rpc.core.Blob
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.io.ByteArrayOutputStream
import java.io.File

/** A file changed between two commits; a side is null where the file does not exist. */
data class GitDiffEntry(val newPath: FileAddress?, val oldPath: FileAddress?, val status: GitFileStatus)

/**
 * A remote's name and URL, as read from the `remote.<name>.url` keys of the git config.
 */
data class GitRemote(val name: String, val url: String)

/** The machine's `git`, run in a work tree (ProcessBuilder, through the host's process API). */
class GitBinary(val executable: String = System.getProperty("fleet.git.executable") ?: "git") {

  /** Runs `git <command> <args>` in [worktree] (the user's home when null). */
  suspend fun exec(command: String, args: List<String> = emptyList(), worktree: FileAddress?): GitOutput =
    run(command, args, worktree)

  /** Starts `git <command> <args>` and hands back the running process (for streamed output). */
  fun spawn(command: String, args: List<String>, worktree: FileAddress?, control: ReceiveChannel<ProcessCommand>? = null): SpawnedProcess =
    SpawnedProcess.start(processScope, listOf(executable, command) + args, dir(worktree), env(), control)

  /** `git clone` into the folder [destination]; git names the new sub-folder ("Cloning into 'x'..."). */
  suspend fun clone(
    url: String,
    destination: FileAddress,
    auth: AuthHelper,
    control: ReceiveChannel<ProcessCommand>,
    collector: suspend (String) -> Unit,
  ): GitOutput = run("clone", listOf("--progress", url), destination, control, collector)

  /**
   * `git fetch --progress` plus the options' flags, run in the work tree; progress arrives on
   * stderr and goes line by line to [collector].
   */
  suspend fun fetch(
    repository: RepositoryEntity,
    options: GitFetchOptions,
    auth: AuthHelper,
    control: ReceiveChannel<ProcessCommand>,
    window: WindowEntity?,
    collector: suspend (String) -> Unit,
  ): GitOutput = run("fetch", listOf("--progress") + options.toCli(), repository.worktree, control, collector)

  /** `git pull` of [remote] (or the upstream); a merge commit is made by [user] when given. */
  suspend fun pull(
    repository: RepositoryEntity,
    user: VcsAuthor?,
    remote: GitRemoteBranch?,
    options: GitPullOptions,
    control: ReceiveChannel<ProcessCommand>,
    auth: AuthHelper,
    collector: suspend (String) -> Unit = {},
  ): GitOutput {
    // `-c` pairs go before the subcommand (run passes them as global args), so the identity holds
    // for this one command and outranks the repository's config.
    val identity = user?.let { listOf("-c", "user.name=${it.name}", "-c", "user.email=${it.email}") } ?: emptyList()
    // A branch with no remote branch has nothing to pull; Pull & Push then only pushes it (and sets its upstream).
    val from = remote?.let { listOf(it.remoteName, it.branchName) } ?: return GitOutput("pull", ExitStatus.Exited(0), "", "")
    // `--no-edit` takes git's prepared merge message, so no editor is needed for a merge commit.
    return run("pull", listOf("--progress", "--no-edit") + options.toCli() + from, repository.worktree, control, collector, identity)
  }

  /**
   * Pushes [GitPushOptions.from] to the remote [GitPushOptions.to]: to the branch named by
   * `setUpstream` (and tracks it), else to the branch's configured upstream, else to the same name.
   */
  suspend fun push(
    repository: RepositoryEntity,
    options: GitPushOptions,
    control: ReceiveChannel<ProcessCommand>,
    auth: AuthHelper,
    collector: suspend (String) -> Unit = {},
  ): GitOutput {
    val worktree = repository.worktree
    val localName = options.from.removePrefix("refs/heads/")
    // Example: from "refs/heads/feature" with setUpstream "main" gives "refs/heads/main"; without
    // it, branch.feature.merge "refs/heads/dev" gives "refs/heads/dev"; an unset key prints
    // nothing, so the target falls back to "refs/heads/feature".
    val target = options.setUpstream?.let { "refs/heads/" + it.removePrefix("refs/heads/") }
                 ?: exec("config", listOf("--get", "branch.$localName.merge"), worktree).stdout.trim().takeIf { it.isNotEmpty() }
                 ?: "refs/heads/$localName"
    // Example: `--progress --force --set-upstream origin refs/heads/feature:refs/heads/main`.
    val args = listOf("--progress") +
               (if (options.force) listOf("--force") else emptyList()) +
               (if (options.setUpstream != null) listOf("--set-upstream") else emptyList()) +
               listOf(options.to, "${options.from}:$target")
    return run("push", args, worktree, control, collector)
  }

  /** The commit that [rev] names, or null when git does not know it. */
  suspend fun revision(worktree: FileAddress?, rev: String): VcsCommit? {
    // `--` ends the revisions, so a rev that matches no commit is not read as a path; `-z` gives
    // the NUL-ended records that parseLog splits.
    val output = exec("log", listOf("-1", "-z", "--format=$LOG_FORMAT", rev, "--"), worktree)
    // A rev git does not know ends with a non-zero exit, which maps to null.
    return if (output.exitCode == 0) parseLog(output.stdout).firstOrNull() else null
  }

  suspend fun revision(repository: RepositoryEntity, oid: Oid): VcsCommit? = revision(repository.worktree, oid.oid)

  /** The content of [address] at [rev] (`git show rev:path`), or null when it is not there. */
  suspend fun show(repository: RepositoryEntity, address: FileAddress, rev: Oid): String? {
    // An address that gives no relative path has nothing to show at any revision, so git is not
    // run.
    val path = relativePath(repository.worktree, address) ?: return null
    // The part after ':' must be relative to the repository root and '/'-separated, which
    // relativePath gives.
    val output = exec("show", listOf("${rev.oid}:$path"), repository.worktree)
    return if (output.exitCode == 0) output.stdout else null
  }

  /** Files changed from [from] to [to]; from the empty tree when [from] is null. */
  suspend fun diffCommits(repository: RepositoryEntity, from: Oid?, to: Oid): List<GitDiffEntry> {
    val worktree = repository.worktree
    // `--root` makes diff-tree compare a single commit with the empty tree, so every file of it
    // comes back as added.
    val revs = if (from == null) listOf("--root", to.oid) else listOf(from.oid, to.oid)
    // `-r` lists files inside sub-trees, `-M` turns delete+add pairs into renames with two paths,
    // `-z` leaves paths unquoted; a non-zero exit throws GitCommandException.
    val output = exec("diff-tree", listOf("-r", "-z", "-M", "--name-status", "--no-commit-id") + revs, worktree).throwIfNonZero()
    return nameStatus(worktree, output.stdout)
  }

  /** Files changed from [from] (HEAD when null) to the work tree. */
  suspend fun diffWorkingTree(repository: RepositoryEntity, from: Oid?): List<GitDiffEntry> {
    val worktree = repository.worktree
    // One revision and no second one compares that revision with the files in the work tree.
    val output = exec("diff", listOf("-z", "-M", "--name-status", from?.oid ?: "HEAD"), worktree).throwIfNonZero()
    return nameStatus(worktree, output.stdout)
  }

  /** Parses `--name-status -z` output. */
  private fun nameStatus(worktree: FileAddress, stdout: String): List<GitDiffEntry> {
    val items = stdout.split('\u0000').filter { it.isNotEmpty() }
    val result = mutableListOf<GitDiffEntry>()
    var i = 0
    while (i < items.size) {
      // Only the first character counts: R and C carry a similarity score, as in "R100".
      val code = items[i][0]
      if (code == 'R' || code == 'C') {
        // For R and C the old path comes first. A copy is reported as added at the new path,
        // because its source is still there.
        val old = worktree.resolve(items[i + 1])
        val new = worktree.resolve(items[i + 2])
        result += if (code == 'R') GitDiffEntry(new, old, GitFileStatus.Moved) else GitDiffEntry(new, null, GitFileStatus.Added)
        i += 3
      }
      else {
        val path = worktree.resolve(items[i + 1])
        result += when (code) {
          'A' -> GitDiffEntry(path, null, GitFileStatus.Added)
          'D' -> GitDiffEntry(null, path, GitFileStatus.Removed)
          'U' -> GitDiffEntry(path, path, GitFileStatus.Conflict)
          else -> GitDiffEntry(path, path, GitFileStatus.Modified)
        }
        // Every code other than R and C has one path; codes not matched above, such as M, count as
        // modified.
        i += 2
      }
    }
    return result
  }

  /**
   * Example line: "remote.origin.url <url>" gives GitRemote("origin", "<url>"); with no remotes
   * git prints nothing and the list is empty.
   */
  suspend fun listRemotes(worktree: FileAddress): List<GitRemote> =
    exec("config", listOf("--get-regexp", "^remote\\..*\\.url$"), worktree).stdout.lines().mapNotNull { line ->
      val key = line.substringBefore(' ')
      // Names with dots inside stay whole, because only the fixed prefix and suffix are removed.
      if (line.isBlank() || !key.endsWith(".url")) null
      else GitRemote(key.removePrefix("remote.").removeSuffix(".url"), line.substringAfter(' '))
    }

  /** Runs `git <globalArgs> <command> <args>`; [control] can terminate it, [collector] gets stderr lines. */
  internal suspend fun run(
    command: String,
    args: List<String>,
    worktree: FileAddress?,
    control: ReceiveChannel<ProcessCommand>? = null,
    collector: suspend (String) -> Unit = {},
    globalArgs: List<String> = emptyList(),
    poll: Boolean = false,
  ): GitOutput {
    // Global args sit between the executable and the command, the only place git accepts `-c` and
    // `--no-optional-locks`.
    val call = SpawnedProcess.start(processScope, listOf(executable) + globalArgs + command + args, dir(worktree), env(), control)
    try {
      // Polls skip Kernel.busy and do not bump the activity counter; otherwise every watcher's
      // read would wake the others, with no end.
      if (poll) return collectOutput(command, call.stdout, call.stderr, call, collector)
      // A command of the plug-in: the host counts it as work in progress, and the watchers look again right after it.
      return Kernel.busy { collectOutput(command, call.stdout, call.stderr, call, collector) }.also { activity.update { it + 1 } }
    }
    catch (e: CancellationException) {
      // A cancelled coroutine cannot suspend to send, so the terminate is sent in NonCancellable,
      // and only then is the cancellation rethrown.
      withContext(NonCancellable) { call.send(ProcessCommand.Terminate) }
      throw e
    }
  }

  /** A read of the repository watchers: not counted as the plug-in's work. */
  internal suspend fun read(command: String, args: List<String>, worktree: FileAddress?, globalArgs: List<String> = emptyList()): GitOutput =
    run(command, args, worktree, globalArgs = globalArgs, poll = true)

  /**
   * With no work tree, commands such as `git --version` run in the user's home.
   */
  private fun dir(worktree: FileAddress?): File = worktree?.toNioPath()?.toFile() ?: File(System.getProperty("user.home"))

  private fun env(): Map<String, String> = buildMap {
    // Never wait for a typed password or an editor: there is no terminal behind this git.
    put("GIT_TERMINAL_PROMPT", "0")
    // `true` exits 0 at once, so git keeps the message it prepared.
    put("GIT_EDITOR", "true")
    // BatchMode makes ssh fail instead of asking for a passphrase; a GIT_SSH_COMMAND the user set
    // is left alone.
    if (System.getenv("GIT_SSH_COMMAND") == null) put("GIT_SSH_COMMAND", "ssh -o BatchMode=yes")
  }

  companion object {
    /**
     * SupervisorJob keeps one failed process from cancelling the others in this shared scope; IO
     * suits the blocking reads.
     */
    private val processScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Bumped after every command of the plug-in (see [awaitGitActivity]). */
    private val activity = MutableStateFlow(0L)

    /**
     * Read before a poll and passed as `seen`, so a command that ends during the poll wakes the
     * next wait at once.
     */
    internal val activityCount: Long get() = activity.value

    /** Waits [timeoutMs], or less when a command of the plug-in finishes after [seen] was read (true then). */
    internal suspend fun awaitGitActivity(seen: Long, timeoutMs: Long): Boolean =
      withTimeoutOrNull(timeoutMs) { activity.first { it != seen } } != null

    /** A poll [woken] by a command of the plug-in is part of that command's work: the host waits for what it reads. */
    internal suspend fun <T> pollAfter(woken: Boolean, block: suspend () -> T): T = if (woken) Kernel.busy(block) else block()

    /** One commit per NUL-terminated record (`git log -z`), fields split by \u001f. */
    const val LOG_FORMAT = "%H%x1f%h%x1f%P%x1f%an%x1f%ae%x1f%at%x1f%cn%x1f%ce%x1f%ct%x1f%B"

    fun parseLog(stdout: String): List<VcsCommit> = stdout.split('\u0000').filter { it.isNotBlank() }.map { record ->
      val f = record.trimStart('\n').split('\u001f', limit = 10)
      val message = f[9].trimEnd()
      val subject = message.substringBefore("\n\n")
      val body = message.substringAfter("\n\n", "")
      VcsCommit(Oid(f[0]), f[1], f[2].split(' ').filter { it.isNotBlank() }.map(::Oid),
                VcsCommitMeta(subject, body, VcsAuthor(f[3], f[4]), f[5].toLongOrNull() ?: 0,
                              VcsCommitter(f[6], f[7], f[8].toLongOrNull() ?: 0), Oid(f[0])))
    }

    /** [address] relative to [worktree], '/'-separated; null when it is not inside. */
    fun relativePath(worktree: FileAddress, address: FileAddress): String? =
      address.path.relativeSegmentsTo(worktree.path).takeIf { it.isNotEmpty() }?.joinToString("/")
  }
}

/** The lines of a process's output stream. */
fun ReceiveChannel<out Blob>.lines(): Flow<String> = flow {
  // Bytes are decoded only once a whole line is in, so a UTF-8 character split across two blobs
  // still decodes correctly.
  val line = ByteArrayOutputStream()
  for (blob in this@lines) for (b in blob.bytes) {
    if (b == '\n'.code.toByte()) {
      emit(line.toByteArray().decodeToString())
      line.reset()
    }
    else line.write(b.toInt())
  }
  // A last line with no '\n' is still emitted when the channel ends.
  if (line.size() > 0) emit(line.toByteArray().decodeToString())
}
