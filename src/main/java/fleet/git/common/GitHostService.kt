package fleet.git.common

import fleet.api.FileAddress
import fleet.api.ProjectRootId
import fleet.api.ProtocolPath
import fleet.git.protocol.Conflict
import fleet.git.protocol.GitFileStatus
import fleet.git.protocol.GitHostApi
import fleet.git.protocol.Oid
import fleet.git.protocol.ProtocolStatus
import fleet.git.protocol.ProtocolStatusEntry
import fleet.git.protocol.Stats
import fleet.git.protocol.VcsAuthor
import fleet.git.protocol.VcsBranch
import fleet.git.protocol.VcsBranchType
import fleet.git.protocol.VcsRemoteBranch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/** The git service of the host that serves a work tree. Its flows watch the repository until cancelled. */
interface GitHostService {
  /** The work tree's status, read again (`git status`) whenever the work tree or .git changes. */
  fun queryStatus(projectRootId: ProjectRootId): Flow<ProtocolStatus>

  /** Every author of the repository at [path] once, and new ones as commits arrive. */
  fun authors(path: ProtocolPath): Flow<VcsAuthor>
}

/**
 * The service together with the project root id that its calls take.
 */
data class GitHostServiceWithProject(val service: GitHostService, val projectRootId: ProjectRootId)

/** The service [name] of the host that serves [worktree]; every host is this machine here. */
fun findGitHostService(worktree: FileAddress, name: String): GitHostServiceWithProject? {
  /**
   * A work tree that is not a folder has no service.
   */
  if (!worktree.toNioPath().toFile().isDirectory) return null
  /**
   * `named` hands every caller the same instance for a given name.
   */
  return GitHostServiceWithProject(LocalGitHostService.named(name), ProjectRootId(worktree))
}

/** Answers from the local `git`, polling the repository every [POLL_MS] ms and emitting on change. */
class LocalGitHostService(val name: String) : GitHostService, GitHostApi {
  private val git = GitBinary()

  override fun queryStatus(projectRootId: ProjectRootId): Flow<ProtocolStatus> = flow {
    val worktree = projectRootId.root
    // Resolved lazily and retried on every poll until rev-parse succeeds, for example after a
    // later `git init`.
    var gitDir: File? = null
    // Status is emitted only when the entries or the index mtime change. A rewritten index with
    // the same entries is still emitted; an unchanged poll is not.
    var last: Pair<List<ProtocolStatusEntry>, Long>? = null
    var woken = false
    while (true) {
      // Read before the poll, so a command that ends during it shortens the next wait.
      val seen = GitBinary.activityCount
      GitBinary.pollAfter(woken) {
        if (gitDir == null) {
          val out = git.read("rev-parse", listOf("--absolute-git-dir"), worktree)
          if (out.exitCode == 0) gitDir = File(out.stdout.trim())
        }
        if (gitDir != null) {
          // lastModified is 0 when the index file is missing.
          val indexMTime = File(gitDir, "index").lastModified()
          val started = System.currentTimeMillis()
          // No optional locks: a status poll must not rewrite the index.
          val out = git.read("status", listOf("--porcelain=v2", "-z", "--untracked-files=all"), worktree,
                             globalArgs = listOf("--no-optional-locks"))
          val duration = System.currentTimeMillis() - started
          if (out.exitCode == 0) {
            val entries = parseStatus(out.stdout)
            if (last != entries to indexMTime) {
              last = entries to indexMTime
              emit(ProtocolStatus(entries, indexMTime, Stats(duration)))
            }
          }
        }
      }
      // True when a command of the plug-in ended, and false on timeout; the next poll then runs
      // under Kernel.busy.
      woken = GitBinary.awaitGitActivity(seen, POLL_MS)
    }
  }.flowOn(Dispatchers.IO)

  override fun authors(path: ProtocolPath): Flow<VcsAuthor> = flow {
    val worktree = FileAddress(fleet.api.HostId.local, path)
    // Each author is emitted once for the life of the flow, even though every log run lists all of
    // them again.
    val known = HashSet<VcsAuthor>()
    var refs: String? = null
    while (true) {
      val seen = GitBinary.activityCount
      val now = refsState(worktree)
      // `refs` starts null, so the first pass always runs `git log --all`; after that it runs only
      // when a ref tip or HEAD moved.
      if (now != refs) {
        refs = now
        val out = git.read("log", listOf("--all", "--format=%an%x1f%ae"), worktree)
        if (out.exitCode == 0) {
          out.stdout.lineSequence().filter { it.contains('\u001f') }.forEach { line ->
            val author = VcsAuthor(line.substringBefore('\u001f'), line.substringAfter('\u001f'))
            if (known.add(author)) emit(author)
          }
        }
      }
      // The result is not used: author reads never run under Kernel.busy.
      GitBinary.awaitGitActivity(seen, POLL_MS)
    }
  }.flowOn(Dispatchers.IO)

  override fun branches(path: ProtocolPath): Flow<List<VcsBranch>> = flow {
    val worktree = FileAddress(fleet.api.HostId.local, path)
    var refs: String? = null
    var woken = false
    while (true) {
      val seen = GitBinary.activityCount
      GitBinary.pollAfter(woken) {
        val out = git.read("for-each-ref", listOf("--format=$REF_FORMAT", "refs/heads", "refs/remotes"), worktree)
        // The whole output text is compared, so the branch list, with its ahead/behind counts, is
        // rebuilt only when some ref line changed.
        if (out.exitCode == 0 && out.stdout != refs) {
          refs = out.stdout
          // Records end with '\n' and their fields are split by the NUL that %00 writes.
          emit(out.stdout.lines().filter { it.isNotBlank() }.mapNotNull { branch(worktree, it.split('\u0000')) })
        }
      }
      woken = GitBinary.awaitGitActivity(seen, POLL_MS)
    }
  }.flowOn(Dispatchers.IO)

  /** One line of [REF_FORMAT]; ahead/behind from `git rev-list --count`. */
  private suspend fun branch(worktree: FileAddress, f: List<String>): VcsBranch? {
    // Seven fields; List gives only component1 to 5, so 6 and 7 are declared below.
    val (refname, oid, short, upstream, remoteName, time, symref) = f
    // Symbolic refs such as a remote's HEAD carry a target in %(symref) and are skipped.
    if (symref.isNotEmpty()) return null
    val local = refname.startsWith("refs/heads/")
    var ahead = 0L
    var behind = 0L
    var remote: VcsRemoteBranch? = null
    if (local && upstream.isNotEmpty()) {
      // Remote "." means the upstream is a local branch. Example: upstream
      // "refs/remotes/origin/main" with remote "origin" gives the name "main".
      val prefix = if (remoteName == ".") "refs/heads/" else "refs/remotes/$remoteName/"
      remote = VcsRemoteBranch(remoteName, upstream.removePrefix(prefix), upstream)
      // `A...B --left-right --count` prints "<only in A>\t<only in B>", which is ahead and then
      // behind.
      val counts = git.read("rev-list", listOf("--left-right", "--count", "$refname...$upstream", "--"), worktree)
      if (counts.exitCode == 0) counts.stdout.trim().split('\t', ' ').let {
        ahead = it[0].toLong()
        behind = it[1].toLong()
      }
    }
    else if (local) {
      // With no upstream, ahead is the count of commits that are on no remote-tracking branch;
      // behind stays 0.
      val counts = git.read("rev-list", listOf("--count", refname, "--not", "--remotes", "--"), worktree)
      if (counts.exitCode == 0) ahead = counts.stdout.trim().toLong()
    }
    return VcsBranch(refname, if (local) VcsBranchType.Local else VcsBranchType.Remote, Oid(oid), short, remote,
                     ahead, behind, time.toLongOrNull() ?: 0)
  }

  /** Every ref tip and HEAD: when this text changes, there may be new commits. */
  private suspend fun refsState(worktree: FileAddress): String =
    git.read("for-each-ref", listOf("--format=%(objectname)"), worktree).stdout +
    git.read("rev-parse", listOf("HEAD"), worktree).stdout

  /**
   * Used by the seven-part destructuring in branch.
   */
  private operator fun <T> List<T>.component6(): T = this[5]
  private operator fun <T> List<T>.component7(): T = this[6]

  companion object {
    /**
     * 500 ms unless the system property holds a number.
     */
    val POLL_MS: Long = System.getProperty("fleet.git.pollMs")?.toLongOrNull() ?: 500

    /**
     * Field order must match the destructuring in branch.
     */
    private const val REF_FORMAT =
      "%(refname)%00%(objectname)%00%(objectname:short)%00%(upstream)%00%(upstream:remotename)%00%(committerdate:unix)%00%(symref)"

    private val services = ConcurrentHashMap<String, LocalGitHostService>()

    /**
     * computeIfAbsent keeps one instance per name even when callers race.
     */
    fun named(name: String): LocalGitHostService = services.computeIfAbsent(name) { LocalGitHostService(it) }

    /** Parses `git status --porcelain=v2 -z`. */
    fun parseStatus(stdout: String): List<ProtocolStatusEntry> {
      // A type-2 record takes one more item, the original path. The empty item after the last NUL
      // matches no case.
      val items = stdout.split('\u0000')
      val result = mutableListOf<ProtocolStatusEntry>()
      var i = 0
      while (i < items.size) {
        // Any other leading character, such as '!' for ignored files, is skipped.
        val item = items[i++]
        when (item.firstOrNull()) {
          // 1 XY sub mH mI mW hH hI path
          '1' -> item.split(' ', limit = 9).let { result += ProtocolStatusEntry.Changed(it[8], status(it[1][0]), status(it[1][1])) }
          // 2 XY sub mH mI mW hH hI Xscore path, then the original path
          '2' -> item.split(' ', limit = 10).let {
            // `items[i++]` takes the original path, so the loop does not read it as a record.
            result += ProtocolStatusEntry.Changed(it[9], status(it[1][0]), status(it[1][1]), oldPath = items[i++])
          }
          // u XY sub m1 m2 m3 mW h1 h2 h3 path: h1 base, h2 ours, h3 theirs
          'u' -> item.split(' ', limit = 11).let { result += ProtocolStatusEntry.Conflict(it[10], Conflict(our = it[8], base = it[7], their = it[9])) }
          '?' -> result += ProtocolStatusEntry.Changed(item.substring(2), GitFileStatus.Unchanged, GitFileStatus.Added)
        }
      }
      return result
    }

    /**
     * 'M', 'T' and any other letter count as modified.
     */
    private fun status(c: Char): GitFileStatus = when (c) {
      '.' -> GitFileStatus.Unchanged
      'A', 'C' -> GitFileStatus.Added
      'D' -> GitFileStatus.Removed
      'R' -> GitFileStatus.Moved
      'U' -> GitFileStatus.Conflict
      else -> GitFileStatus.Modified
    }
  }
}
