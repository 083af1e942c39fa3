/*
 * Starts the Git frontend's background work as two workers, each a supervisorScope whose child
 * coroutines fail independently. Most tasks follow one pattern: each/launchOnEach runs one
 * coroutine per matching entity, often after mapNotNull pairs it with an API or settings, and
 * durable wraps the remote watches. A RepositoryEntity is created from each SharedRepositoryEntity
 * once its HEAD resolves. The status, fetch, author, branch and amend tasks here key off that
 * RepositoryEntity or the status updater created for it.
 */
package fleet.git.frontend

import fleet.api.name
import fleet.frontend.document.querySettingsKey
import fleet.git.common.SharedRepositoryEntity
import fleet.kernel.cascadeDelete
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.each
import fleet.kernel.rete.filter
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.mapNotNull
import fleet.rpc.client.durable
import kotlin.time.Duration.Companion.minutes
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

fun ContributionScope.watchGit(pluginScope: PluginScope) {

  worker("execute git commands") {
    // A failure in one of these three launches does not cancel the other two.
    supervisorScope {
      launch { createRepositoryEntity() }
      launch { watchGitSupervised(pluginScope) }
      launch { updateAmendState() }
    }
  }

  worker("watch git") {
    supervisorScope {
      launch { launchRepositoryStatusActor(pluginScope) }
      launch { watchRepositoriesStatus() }
      launch { watchAuthors() }
      launch { watchBranches() }
      launch { watchRepositoryHeads() }
      launch { watchRepositoryConfigs() }
      launch { updateDocumentHeadContent() }
      launch { loadStagedFilesContent() }
      launch { updateStagedContent() }
      launch { updateConflictBaseResultDiff() }
      launch { loadHeadDiffPair(pluginScope) }
      launch { updateGitDocumentVsHeadDiff(pluginScope) }
      launch { prepareAmendDiffPair(pluginScope) }
      launch { updateAmendDocumentDiff(pluginScope) }
      launch { updateBlameByHeadDiff() }
    }
  }
}

internal suspend fun createRepositoryEntity() {
  // Runs once per SharedRepositoryEntity; if HEAD cannot be resolved, no RepositoryEntity is
  // created and only an error is logged.
  each(SharedRepositoryEntity).launchOnEach { repositoryEntity ->
    val head = resolveHead(repositoryEntity.worktree)
    if (head != null) {
      change {
        // The repository leaves with its shared entity (in the same change, before its views read the rest).
        CreateRepositoryEntityChange(repositoryEntity, head)(this).also { cascadeDelete(repositoryEntity, it) }
      }
    } else {
      GitWatcher.logger.error { "Failed to resolve HEAD for a repository at ${repositoryEntity.worktree}" }
    }
  }
}

private suspend fun launchRepositoryStatusActor(pluginScope: PluginScope) {
  // The updater is obtained or created inside a change, then run with pluginScope from this
  // per-repository coroutine.
  each<RepositoryEntity>().launchOnEach { repositoryEntity ->
    change(GetOrCreateStatusUpdater(repositoryEntity)).run(pluginScope)
  }
}

private suspend fun watchRepositoriesStatus() {
  each<GitStatusUpdater>()
    .mapNotNull(StatusWorkerProjectLookup)
    .launchOnEach { (actor, p) ->
      val (statusApi, projectId) = p
      GitWatcher.logger.info { "Subscribe to git status for [${actor.repository.worktree}]" }
      durable {
        watchRepositoryStatus(statusApi, projectId, actor)
      }
    }
}

internal suspend fun autoFetch(pluginScope: PluginScope) {
  each<RepositoryEntity>().launchOnEach { repositoryEntity ->
    delay(15.toDuration(DurationUnit.SECONDS))

    while (true) {
      // the interval is re-read on every round so setting changes apply without a restart
      val maxRetryDelay = querySettingsKey(GitSettingsKeys.fetchInterval, null).minutes
      // When auto fetch is off, the loop still sleeps the interval and checks the setting again.
      if (querySettingsKey(GitSettingsKeys.autoFetch, null)) {
        // Remote names are deduplicated, every fetch starts at once in pluginScope, and the
        // results are then awaited one remote at a time.
        repositoryEntity.remotes.map { it.name }.distinct()
          .associateWith { remote ->
            pluginScope.async {
              autoFetchTask(repositoryEntity, remote)
            }
          }.forEach { (remote, remoteFetchStatusDeferred) ->
            val remoteFetchOutput = remoteFetchStatusDeferred.await()
            // A null result also counts as a failure, since null is never equal to 0.
            if (remoteFetchOutput?.exitCode != 0) {
              GitWatcher.logger.warn { "Failed to fetch remote '${remote}' for ${repositoryEntity.worktree.name}: ${remoteFetchOutput?.combinedOutput()}, will retry in $maxRetryDelay minutes" }
            }
          }
      }
      // For example, a fetchInterval of 5 gives a 5-minute pause before the next round.
      delay(maxRetryDelay)
    }
  }
}

private suspend fun watchAuthors() {
  each<RepositoryEntity>()
    .filter { repositoryEntity -> repositoryEntity.remotes.isNotEmpty() }
    .mapNotNull(RepositoryHostPair)
    .launchOnEach { (repositoryEntity, api) ->
      durable {
        watchGitAuthors(repositoryEntity, api)
      }
    }
}

private suspend fun watchBranches()  {
  each<RepositoryEntity>()
    .mapNotNull(BranchHostPairing)
    .launchOnEach { (repositoryEntity, api) ->
      val state = change(GitBranchesHolder(repositoryEntity))
      durable {
        watchRepositoryBranches(api, repositoryEntity, state)
      }
    }
}

internal suspend fun updateAmendState() {
  each<RepositoryEntity>()
    .mapNotNull(AmendStateSettingsPair)
      .launchOnEach { (repositoryEntity, commitSettings) ->
        val amendState = change(GetOrCreateAmendState(repositoryEntity, commitSettings))

        // A null amend state skips loading; otherwise loadAmendChanges runs under withGitRetrying
        // for the state's repository.
        if (amendState != null) {
          withGitRetrying(amendState.repository) {
            loadAmendChanges(repositoryEntity, amendState)
          }
        }
      }
}
