package fleet.git.frontend

import fleet.frontend.notifications.NotificationCategory

/**
 * One choice of a GitOption: json is how the setting stores it, cli the git arguments it adds.
 */
data class GitOptionValue(val json: String, val cli: List<String> = emptyList())

/**
 * "default" adds no arguments, so git's own configuration decides.
 */
val gitPullAutoStashPolicy = GitOption(
  "git.pull.autoStash", GitOptionValue("default"),
  GitOptionValue("autostash", listOf("--autostash")), GitOptionValue("no-autostash", listOf("--no-autostash")),
)

/**
 * "default" adds no arguments, so git's own configuration decides fast-forwarding.
 */
val gitPullFastForwardPolicy = GitOption(
  "git.pull.fastForward", GitOptionValue("default"),
  GitOptionValue("ff", listOf("--ff")), GitOptionValue("no-ff", listOf("--no-ff")), GitOptionValue("ff-only", listOf("--ff-only")),
)

/** A pull merges unless set to rebase, so diverged branches do not stop it. */
val gitPullRebasePolicy = GitOption(
  "git.pull.rebase", GitOptionValue("merge", listOf("--no-rebase")),
  GitOptionValue("rebase", listOf("--rebase")),
)

/** The options of `git pull`, one value per policy. */
data class GitPullOptions(val values: List<GitOptionValue> = emptyList()) {
  /**
   * Arguments keep the order of values.
   */
  fun toCli(): List<String> = values.flatMap { it.cli }
}

/**
 * Reads the settings on each call, one value per policy in the order autostash, fast-forward,
 * rebase.
 */
fun pullOptionsFromSettings(): GitPullOptions =
  GitPullOptions(listOf(gitPullAutoStashPolicy, gitPullFastForwardPolicy, gitPullRebasePolicy).map { it.querySettings() })

/**
 * `git fetch` of one ref of one remote, all refs of a remote, or (both null) every remote.
 */
data class GitFetchOptions(val ref: String? = null, val remote: String? = null) {
  // The ref loses its "refs/remotes/<remote>/" prefix. For example, remote "origin" and ref
  // "refs/remotes/origin/main" give ["origin", "main"]. ref is ignored when remote is null.
  fun toCli(): List<String> =
    if (remote == null) listOf("--all") else listOf(remote) + listOfNotNull(ref?.removePrefix("refs/remotes/$remote/"))
}

/**
 * Push of the local ref from to the remote to; setUpstream names the remote branch to track.
 */
data class GitPushOptions(val from: String, val to: String, val setUpstream: String? = null, val force: Boolean = false)

/**
 * Category for every git notification built in GitNotifications.
 */
val gitCategory = NotificationCategory("git", "Git")
