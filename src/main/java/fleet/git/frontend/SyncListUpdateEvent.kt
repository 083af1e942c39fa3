/*
 * An immutable snapshot of a repository's sync lists, head branch and commit, and remote name and
 * commit.
 */
package fleet.git.frontend

data class SyncListUpdateEvent(
  val syncLists: GitSyncListsEntity,
  val repository: RepositoryEntity,
  val head: GitBranchEntity?,
  val headCommit: GitCommitEntity?,
  val remoteName: String?,
  val remoteCommit: GitCommitEntity?,
)
