/*
 * Starts the Git frontend's background UI work: one worker runs four independent reactive loops.
 * Each loop waits on or queries the entity database and writes its results back through change
 * transactions. The loops register the branch selector in the window header, open repository tabs
 * for each workspace root, recompute sync-list state from the head and upstream branches, and fill
 * in the commit message.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookup

import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.frontend.ui.layout.window.WindowHeaderBar
import fleet.frontend.ui.layout.window.WindowHeaderBarExtensionEntity
import fleet.frontend.ui.layout.window.WindowHeaderBarKeys
import fleet.git.protocol.GitFileStatus
import fleet.git.protocol.getMessage
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.collectLatest
import fleet.kernel.rete.each
import fleet.kernel.rete.filter
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.map
import fleet.kernel.rete.mapNotNull
import fleet.kernel.rete.query
import fleet.kernel.waitFor

import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

fun ContributionScope.startUiWorkers(pluginScope: PluginScope) {
  worker("create git ui for repositories") {
    // supervisorScope keeps a failure in one launched loop from cancelling the other three.
    supervisorScope {
      launch { registerHeaderWidget(pluginScope) }
      launch { createUi() }
      launch { createSyncLists() }
      launch { updateCommitMessage() }
    }
  }
}

internal suspend fun registerHeaderWidget(pluginScope: PluginScope) {
  // The header extension is created only after at least one shared workspace root exists.
  waitFor { SharedWorkspaceRootEntity.all().isNotEmpty() }
  change {
    new(WindowHeaderBarExtensionEntity) {
      it[WindowHeaderBarExtensionEntity.keyAttr] = WindowHeaderBarKeys.branchSelector
      it[WindowHeaderBarExtensionEntity.barAttr] = WindowHeaderBar {
        branchSelector(pluginScope)
      }
    }
  }
}

internal suspend fun createUi() {
  // A coroutine is launched for each root entity, and collectLatest reruns openRepositoryTabs with
  // that root's current repositories.
  each(SharedWorkspaceRootEntity).launchOnEach { sharedRoot ->
    RepositoriesOfRoot(sharedRoot).collectLatest { openRepositoryTabs(it) }
  }
}

internal suspend fun createSyncLists() {
  data class SyncListUpdateEvent(
    val syncLists: GitSyncListsEntity,
    val repository: RepositoryEntity,
    val headBranch: GitBranchEntity?,
    val headCommit: GitCommitEntity?,
    val remoteName: String?,
    val remoteCommit: GitCommitEntity?,
  )

  each(GitSyncListsEntity).mapNotNull { syncLists ->
    val repository = syncLists.repository
    val head = repository.head
    val headBranch = head as? GitBranchEntity
    /**
     * This is null when head is not a branch (for example a detached commit), has no remote, or
     * its upstream ref has no matching branch in this repository.
     */
    val remoteName = headBranch?.remote?.let { remote ->
      repository.findBranch(remote.ref)?.refname
    }
    val remoteCommit = remoteName?.let {
      // The refname lookup is not scoped to a repository, so it is narrowed to branches of the
      // same repository before taking the commit.
      lookup(GitBranchEntity::refname, it).firstOrNull { b -> b.repository == repository }?.commit()
    }

    SyncListUpdateEvent(
      syncLists = syncLists,
      repository = repository,
      headBranch = headBranch,
      headCommit = head.commit(),
      remoteName = remoteName,
      remoteCommit = remoteCommit
    )
  }.launchOnEach { (syncLists, repository, headBranch, _, remoteName) ->
    change(SyncListsChangeAction(headBranch, remoteName, syncLists, repository))
  }
}

internal suspend fun updateCommitMessage() {
  each(ChangesViewSettingsEntity)
    .map(UpdateCommitMessageMapper)
    .filter(UpdateCommitMessageFilter)
    .launchOnEach { (settings, repositories, inProgressOperations) ->
      val inProgressOperation = inProgressOperations.firstOrNull()

      // The first in-progress operation decides the text. For a cherry-pick, message "Fix" becomes
      // "Fix", a blank line, then "(cherry picked from commit <oid>)".
      val message = when (inProgressOperation) {
        is InProgressOperation.CherryPick ->
          inProgressOperation.commit.meta.message + "\n\n(cherry picked from commit ${inProgressOperation.commit.oid.oid})"
        is InProgressOperation.Revert ->
          inProgressOperation.commit.meta.message + "\n\nThis reverts commit ${inProgressOperation.commit.oid.oid}"
        is InProgressOperation.Merge -> inProgressOperation.commit.meta.message
        is InProgressOperation.Rebase -> inProgressOperation.commit.meta.message
        else -> if (settings.amend) {
          // A change counts only if its entity still exists and its status is not Conflict.
          val firstRepoWithChanges = repositories.firstOrNull { repo ->
            repo.changes.any { it.exists() && it.toSimpleStatus() != GitFileStatus.Conflict }
          }
          // fall back to any repository when none has non-conflicting changes
          val repo = firstRepoWithChanges ?: repositories.first()
          // A missing head commit or a missing message gives an empty string; otherwise the
          // message is trimmed.
          repo.head.commit()?.let { it.meta?.message?.trim() ?: "" } ?: ""
        } else ""
      }
      // With no operation in progress and amend off, an empty message is written.
      change(SetCommitMessage(message))
    }
}
