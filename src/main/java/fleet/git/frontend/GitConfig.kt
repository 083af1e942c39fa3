/*
 * Reads and writes the git user identity for repositories and watches repository configs.
 * watchRepositoryConfigs starts one durable watcher per repository entity whose host can be
 * resolved. Both setting and detecting the user pick a filesystem service: the host's when the
 * current user is the host, otherwise localFsServiceOrNull. Detection first tries a user-mapping
 * setting matched against the first remote's address, then falls back to git config and the JVM
 * user name.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import fleet.api.HostId
import fleet.common.FsService
import fleet.common.fs.fsService
import fleet.common.topology.Host
import fleet.frontend.document.querySettingsKey
import fleet.frontend.fsd.localFsServiceOrNull
import fleet.frontend.user.currentUser
import fleet.frontend.user.isHost
import fleet.git.common.GitBinary
import fleet.git.common.withGit
import fleet.git.protocol.VcsAuthor
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.mapNotNull
import fleet.rpc.client.durable

suspend fun watchRepositoryConfigs() {
  // Entities whose worktree host cannot be looked up are dropped by mapNotNull, so no watcher runs
  // for them.
  launchOnEach(each<RepositoryEntity>().mapNotNull { repositoryEntity ->
    Host.lookup(repositoryEntity.worktree.hostId)?.let { host -> host to repositoryEntity }
  }) { (host, repositoryEntity) ->
    durable {
      watchRepositoryConfigsBlock(repositoryEntity, host)
    }
  }
}

suspend fun GitBinary.config(worktree: FileAddress?): HashMap<String, String> {
  val result = exec(command = "config", args = listOf("--list"), worktree = worktree)
  // Splitting with limit 2 keeps any '=' inside the value, so "a.b=x=y" maps "a.b" to "x=y". A
  // line without '=' maps to an empty string. A repeated key keeps its last value.
  val kv = result.stdout.lines().associateTo(HashMap()) { line ->
    val split = line.split("=", limit = 2)
    split[0] to (split.getOrNull(1) ?: "")
  }
  return kv
}

suspend fun setGitUserGlobally(host: HostId, user: VcsAuthor) {
  val fs = if (isHost(currentUser())) {
    fsService(host)
  }
  else {
    localFsServiceOrNull
  }
  // A null service means nothing is written and no error is raised.
  fs?.setGitUser(user = user, worktree = null, global = true)
}

suspend fun setGitUser(user: VcsAuthor, worktree: FileAddress) {
  if (isHost(currentUser())) {
    val fs = fsService(worktree)
    fs?.setGitUser(user = user, worktree = worktree, global = false)
  } else {
    val fs = localFsServiceOrNull
    // This path ignores the worktree argument and passes null to git.
    fs?.setGitUser(user = user, worktree = null, global = false)
  }
}

private suspend fun FsService.setGitUser(user: VcsAuthor, worktree: FileAddress?, global: Boolean) {
  // The git option --add appends an entry instead of replacing existing values.
  val args = mutableListOf("--add")
  if (global) {
    args.add("--global")
  }

  val scope = if (global) {
    "globally"
  } else {
    "at $worktree"
  }
  withGit("update git user $scope") {
    // throwIfNonZero aborts before the email is set if setting the name fails.
    exec(command = "config", args = args + listOf("user.name", user.name), worktree = worktree).throwIfNonZero()
    exec(command = "config", args = args + listOf("user.email", user.email), worktree = worktree).throwIfNonZero()
  }
}

suspend fun detectGitUser(worktree: FileAddress? = null): VcsAuthor? {
  if (isHost(currentUser())) {
    val fs = if (worktree != null) {
      fsService(worktree)
    }
    else {
      null
    }
    return fs?.detectGitUser(worktree)
  }
  else {
    val fs = localFsServiceOrNull
    return fs?.detectGitUser(null)
  }
}

private suspend fun FsService.detectGitUser(worktree: FileAddress?): VcsAuthor? {
  return withGit("detect git user") {
    val remotes = worktree?.let { listRemotes(it) }
    val remote = remotes?.firstOrNull()?.url
    if (remote != null) {
      // Sorting keys in descending order puts "host.com/org" before "host.com". "*" sorts after
      // keys that begin with letters or digits.
      val mappings = querySettingsKey(GitSettingsKeys.userMapping, null).entries.sortedByDescending { it.key }
      val hostPosition = remote.indexOf('@')
      val address = if (hostPosition > 0) {
        remote.substring(hostPosition + 1)
      }
      else {
        remote.removePrefix("https://").removePrefix("git://").removePrefix("ssh://")
      }
      val firstMatch = mappings.firstOrNull {
        address.startsWith(it.key) || it.key == "*"
      }
      // A value like "Name <mail@host>" splits into "Name ", "mail@host" and "". Only the name is
      // trimmed.
      val replacement = firstMatch?.value?.split('<', '>')
      if (replacement != null && replacement.size > 1) {
        return@withGit VcsAuthor(replacement[0].trim(), replacement[1])
      }
    }

    // only if we could not match from mapping use local settings
    val config = config(worktree)
    // Both the name and the email must be non-empty, otherwise the result is null.
    val user = config["user.name"] ?: System.getProperty("user.name")
    val email = config["user.email"]
    if (!user.isNullOrEmpty() && !email.isNullOrEmpty()) {
      return@withGit VcsAuthor(user, email)
    }
    null
  }
}
