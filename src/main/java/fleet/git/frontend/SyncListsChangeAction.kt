/*
 * A database change that points a repository's outgoing commit list at the head branch and its
 * incoming list at the remote branch, then passes both lists to the reset functions.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import fleet.kernel.Change

internal class SyncListsChangeAction(val headBranch: GitBranchEntity?,
                                    val remoteName: String?,
                                    val syncLists: GitSyncListsEntity,
                                    val repository: RepositoryEntity,
                                    ) : Change<Unit> {
  override fun ChangeScope.invoke() {
    if (headBranch != null) {
      // With no remote name, or no branch loaded for that name, remoteBranch is null and the
      // incoming list passed on is null.
      val remoteBranch = remoteName?.let { loadBranch(repository, it) }
      // An existing list is reused and re-pointed, and its presentation is cleared to empty before
      // the reset.
      val outgoing = syncLists.outgoing ?: createCommitList(repository, headBranch)
      outgoing.repository = repository
      outgoing.ref = headBranch
      outgoing.presentation = CommitGraphLinearPresentation.empty()
      resetOutgoingCommits(syncLists, outgoing)
      val incoming: GitCommitListEntity? = if (remoteBranch != null) {
        val incoming = syncLists.incoming ?: createCommitList(repository, remoteBranch)
        incoming.repository = repository
        incoming.ref = remoteBranch
        incoming.presentation = CommitGraphLinearPresentation.empty()
        incoming
      }
      else null
      resetIncomingCommits(syncLists, incoming)
    }
    else {
      // Without a head branch, both lists are reset with null.
      resetOutgoingCommits(syncLists, null)
      resetIncomingCommits(syncLists, null)
    }
  }
}
