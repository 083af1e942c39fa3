package fleet.git.frontend

import fleet.git.protocol.VcsRemoteBranch

/**
 * Upstream of a local branch: remote name, branch name on the remote and the full remote ref.
 */
data class GitRemoteBranch(val remoteName: String, val branchName: String, val ref: String) {
  /**
   * Only the remote's prefix is stripped, so slashes inside the branch stay. For example, remote
   * "origin" and ref "refs/remotes/origin/feature/x" give "feature/x".
   */
  constructor(remote: VcsRemoteBranch) :
    this(remote.remoteName, remote.ref.removePrefix("refs/remotes/${remote.remoteName}/"), remote.ref)
}
