package fleet.git.frontend

import fleet.api.ProcessCommand
import fleet.frontend.notifications.NotificationButton
import fleet.git.common.GitBinary
import fleet.git.common.GitOutput
import fleet.git.protocol.GitRef
import fleet.git.protocol.VcsBranch
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import kotlinx.coroutines.channels.Channel
import noria.model.FocusDataKey
import noria.model.LookupScope

/** What a branch action of the header popup runs for the repository and branch. */
typealias BranchCallback = suspend (LookupScope, RepositoryEntity, VcsBranch) -> Unit

/**
 * `git checkout <branch>`; with a base (a remote branch's refname, a commit, HEAD), the branch is
 * made there first (`checkout -b`), tracking the base when it is a remote branch.
 */
internal suspend fun checkout(
  git: GitBinary,
  repository: RepositoryEntity,
  branch: String,
  upstream: String?,
  control: Channel<ProcessCommand>,
  collector: suspend (String) -> Unit,
): GitOutput {
  // Without an upstream this runs `checkout <branch>`. With one it runs `checkout -b <branch>
  // <upstream>`, which git refuses when a branch of that name already exists.
  val args = if (upstream == null) listOf(branch) else listOf("-b", branch, upstream)
  return git.run("checkout", args, repository.worktree, control, collector)
}

/**
 * The commit where HEAD and its upstream meet; null without an upstream.
 */
internal suspend fun mergeBase(git: GitBinary, repository: RepositoryEntity, control: Channel<ProcessCommand>): String? {
  // When HEAD has no upstream, git exits non-zero; a non-zero exit and empty output both give
  // null.
  val output = git.run("merge-base", listOf("HEAD", "@{upstream}"), repository.worktree, control)
  return output.stdout.trim().takeIf { output.exitCode == 0 && it.isNotEmpty() }
}

/**
 * The buttons the registered post-update handlers offer for the commits an update brought in.
 */
internal fun getGitPostUpdateActions(hashBefore: String?, hashAfter: String?, repository: RepositoryEntity): List<NotificationButton>? {
  // Null when either hash is unknown or nothing changed: an update that brought no commits leaves
  // both hashes equal.
  if (hashBefore == null || hashAfter == null || hashBefore == hashAfter) return null
  return GitPostUpdateHandlerEntity.getActions(repository, GitRef.Diff(hashBefore, hashAfter))
}

/**
 * The Restore link of the deletion notice: `git branch <name> <oid>` at the commit it pointed to.
 */
internal fun restoreLocalBranch(pluginScope: PluginScope, repository: RepositoryEntity, branch: VcsBranch) {
  pluginScope.saga(repository) {
    CreateBranchAction(repository, branch).invoke(this)
  }
}

/** "1 commit", "3 commits"; a branch with nothing ahead is pushed as "the current branch". */
internal fun outgoingCommitsNumberStr(branch: VcsBranch): String = when {
  // An ahead count of zero or less falls through to the last case.
  branch.ahead == 1L -> "1 commit"
  branch.ahead > 1L -> "${branch.ahead} commits"
  else -> "the current branch"
}

object GitRefNames {
  private val mainNames = setOf("main", "master")

  /** "main" and "master", also as a remote branch ("origin/main"). */
  fun isMainBranch(name: String): Boolean =
    name in mainNames || name.substringAfter('/', "") in mainNames
}

/** Ids under which the window header publishes its branch widget for tests. */
object GitWindowHeaderTestKeys {
  val headerFocus = FocusDataKey<Any, Any>("git.header.focus")
}
