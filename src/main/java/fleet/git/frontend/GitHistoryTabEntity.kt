/*
 * Registers the Git history tab view type and converts between a tab entity's database state and
 * its serializable location. A new tab defaults to the first entry of repositories(), or to Empty
 * when that list is empty. currentLocation reads the selected repository and commit list back into
 * a location. updateHistoryTab writes a Repository location into the filters entity and builds a
 * new commit list. A tab is closable only when its location carries a path or commit filter.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.FileAddress
import fleet.frontend.core.frontendDbStorageKey
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.ToolPosition
import fleet.frontend.navigation.viewType
import fleet.frontend.ui.triggers.GitActionId
import fleet.kernel.Durable
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope

fun ChangeScope.setRepository(filters: GitHistoryTabFiltersStateEntity, worktree: FileAddress) {
  filters[GitHistoryTabFiltersStateEntity.SelectedRepositoryAttr] = worktree
}

fun ContributionScope.registerGitHistoryTabViewType(pluginScope: PluginScope) {
  register(GitHistoryTabEntity)
  register(GitCommitListSettingsEntity)
  register(GitLogViewSettingsEntity)
  // Creates the log-view settings entity only when none exists yet, so repeated registration does
  // not add a second one.
  ensureGitHistorySettingsExist()
  viewType(gitHistoryTabTypeId, GitHistoryTabLocation.serializer()) {
    val fullTabName = "Git History"
    displayName = "History"
    tooltipText = fullTabName
    icon = IconKeys.Vcs.History
    defaultPosition = ToolPosition.LeftPanel
    navigateAcrossTabGroups = true
    defaultLocation {
      defineNewAction {
        tag(GIT_ACTION_TAG)
        trigger(GitActionId.GitHistory.id)
        alias("Git History")
      }
      defineJumpAction {
        tag(GIT_ACTION_TAG)
        trigger(GitActionId.JumpToGitHistory.id)
        alias("Git History")
      }
      DefaultLocation {
        val repositories = repositories()
        if (repositories.isEmpty()) {
          GitHistoryTabLocation.Empty
        }
        else {
          GitHistoryTabLocation.Repository(repositories.first().worktree)
        }
      }
    }
    Open { location, _ ->
      historyTabView(this, fullTabName, pluginScope, location)
    }
  }
}

internal fun GitHistoryTabEntity.currentLocation(): GitHistoryTabLocation {
  val repo = filters.selectedRepository?.findRepository()
  val list = list
  // Both a resolvable repository and a commit list are required, otherwise the tab reports Empty.
  // GitPathFilter.All becomes a null pathFilter, so an unfiltered list does not count as filtered
  // in hasFilters.
  return if (repo != null && list != null) {
    GitHistoryTabLocation.Repository(
        worktree = repo.worktree,
        pathFilter = list.pathFilter.takeIf { it != GitPathFilter.All },
        commitFilter = list.commitHint
    )
  }
  else {
    GitHistoryTabLocation.Empty
  }
}

internal fun ChangeScope.updateHistoryTab(tab: GitHistoryTabEntity, location: GitHistoryTabLocation.Repository) {
  setRepository(tab.filters, location.worktree)
  // If the worktree no longer resolves to a repository, the selection is still stored but the
  // existing commit list is left unchanged.
  location.worktree.findRepository()?.let { repo ->
    tab[GitHistoryTabEntity.ListAttr] = createCommitList(
        repo,
        pathFilter = location.pathFilter,
        commitHint = location.commitFilter
    )
  }
}

internal fun ChangeScope.createEmptyHistoryTab(worktree: FileAddress?): GitHistoryTabEntity {
  return GitHistoryTabEntity.new { tab ->
    tab[GitHistoryTabEntity.ListAttr] = null
    tab[GitHistoryTabEntity.FiltersAttr] = GitHistoryTabFiltersStateEntity.new { filters ->
      filters[GitHistoryTabFiltersStateEntity.SelectedRepositoryAttr] = worktree
    }
  }
}

/**
 * Empty is never closable, and a Repository is closable only with a path or commit filter; for
 * example, Repository(worktree) with both filters null gives false.
 */
internal fun closable(location: GitHistoryTabLocation): Boolean {
  return when (location) {
    is GitHistoryTabLocation.Empty -> false
    is GitHistoryTabLocation.Repository -> location.hasFilters()
  }
}

internal fun GitHistoryTabLocation.Repository.hasFilters(): Boolean {
  return pathFilter != null || commitFilter != null
}

private fun ContributionScope.ensureGitHistorySettingsExist() {
  val settings = GitLogViewSettingsEntity.singleOrNull()
  if (settings == null) {
    GitLogViewSettingsEntity.new {
      it[GitLogViewSettingsEntity.CommitListSettingsAttr] = createCommitListSettings()
      it[Durable.StorageKeyAttr] = frontendDbStorageKey
    }
  }
}
