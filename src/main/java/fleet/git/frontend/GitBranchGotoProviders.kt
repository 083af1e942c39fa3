/*
 * Go-to panel providers for branch work: choosing a repository, naming and checking out a new
 * branch, and choosing the upstream of the current branch. Each factory's createProvider returns a
 * provider whose search turns the query into a result and whose render draws it. List selections
 * launch git work in pluginScope. They then call closeGotoPanel and return Propagate.STOP.
 * GitNewBranchFactory falls back to rendering GitSelectRepoFactory's provider when it cannot
 * settle on one repository.
 */
package fleet.git.frontend

import fleet.api.name
import fleet.compose.theme.components.Matcher
import fleet.compose.theme.components.SubstringMatcher
import fleet.compose.theme.components.UiText
import fleet.frontend.actions.windowEntity
import fleet.frontend.layout.closeDialog
import fleet.frontend.layout.dialogs
import fleet.frontend.ui.gotoPanel.GotoPanel
import fleet.frontend.ui.gotoPanel.GotoProvider
import fleet.frontend.ui.gotoPanel.GotoProviderFactory
import fleet.frontend.ui.gotoPanel.GotoProviderWithListResult
import fleet.frontend.ui.gotoPanel.gotoPanelHintLabel
import fleet.git.protocol.VcsBranch
import fleet.kernel.plugins.PluginScope
import fleet.util.UID
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.model.ActionContext
import noria.model.Propagate
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.InnerList
import noria.ui.components.list.ListItem
import noria.ui.components.list.listModel

const val gitNewBranchFactoryID: String = "git.newBranch"
const val gitSelectRepoFactoryID: String = "git.selectRepository"
const val gitSelectRemoteBranchProviderId: String = "git.selectRemoteBranch"

/** The repositories the picker offers for its query. */
data class RepoResult(val repos: List<RepositoryEntity>, val matcher: RepoMatcher, val query: String)

/** The picker's query, matched against repository names. */
data class RepoMatcher(val pattern: String) {
  fun toMatcher(): Matcher = SubstringMatcher(pattern)
}

/** Repositories by folder name, then by path. */
class RepositorySortComparator : Comparator<RepositoryEntity> {
  /**
   * Lowercased folder names first, so "app" and "App" tie; ties are broken by the path segments
   * joined with ", ".
   */
  override fun compare(a: RepositoryEntity, b: RepositoryEntity): Int =
    compareValuesBy(a, b, { it.worktree.name.lowercase() }, { it.worktree.path.joinToString() })
}

internal fun closeGotoPanel(pluginScope: PluginScope, actionContext: ActionContext) {
  // The window is read from the context now; the change that closes dialogs runs asynchronously.
  val window = actionContext.windowEntity
  // Closes every GotoPanel dialog of the window, not only the one that called.
  pluginScope.changeAsync { window.dialogs.filterIsInstance<GotoPanel>().forEach { closeDialog(it) } }
}

/**
 * Picks the repository a new branch is made in; choosing one opens the new-branch panel for it.
 */
class GitSelectRepoFactory(private val pluginScope: PluginScope) : GotoProviderFactory<RepoResult> {
  override val name: String = "Choose repository"
  override val plaqueText: String = "GIT: NEW BRANCH"

  override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<RepoResult> =
    object : GotoProvider<RepoResult> {
      // Case-insensitive substring of the folder name, e.g. "web" matches "MyWebApp"; an empty
      // query keeps every repository.
      override fun NoriaContext.search(query: String): RepoResult =
        RepoResult(repositories().filter { it.worktree.name.contains(query, ignoreCase = true) }.sortedWith(RepositorySortComparator()),
                   RepoMatcher(query), query)

      override fun NoriaContext.render(result: RepoResult) {
        // Assumes render runs in a FocusTargetScope; the cast throws otherwise.
        RepoListContent(result, pluginScope, this as FocusTargetScope)(this)
      }
    }
}

/**
 * The panel's query is the name of the new branch; it is made at the start in the context (a
 * branch or a commit), else at HEAD, and checked out. Without a repository in the context, and
 * with several of them, the repository is picked first.
 */
class GitNewBranchFactory(private val pluginScope: PluginScope) : GotoProviderFactory<String> {
  override val name: String = "New branch name"
  override val plaqueText: String = "GIT: NEW BRANCH"

  override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<String> {
    // Falls back to the only repository; with none or several this is null and the panel shows the
    // repository picker instead.
    val repository = actionContext[GitDataKeys.repositoryEntityKey] ?: repositories().singleOrNull()
    val start = actionContext[GitDataKeys.newBranchStart]
    // Built eagerly, even when a repository is already known.
    val selectRepo = with(GitSelectRepoFactory(pluginScope)) { createProvider(actionContext) }
    return object : GotoProvider<String> {
      override fun NoriaContext.search(query: String): String = query.trim()

      override fun NoriaContext.render(result: String) {
        if (repository == null) {
          // The branch-name query is reused as the repository filter of the picker.
          with(selectRepo) { render(search(result)) }
          return
        }
        // search trims the query, so a query of spaces alone also shows this hint.
        if (result.isEmpty()) {
          gotoPanelHintLabel("Type the name of the new branch")
          return
        }
        // Label only: the start's name, else what HEAD presents.
        val from = start?.name ?: repository.head.presentable()
        // Key and value are both the typed name, so names.first() below is that name.
        val item = ListItem(result, result, "Create branch '$result' from '$from'") {
          UiText("Create branch '$result' from '$from'")
        }
        val model = listModel(listOf(item)) { names ->
          val base = start?.base ?: "HEAD"
          // Checks out the new branch from the start's base, else "HEAD".
          pluginScope.launch { repository.submit(GitCommand.Checkout(UID.random(), names.first(), base)) }
          closeGotoPanel(pluginScope, actionContext)
          // STOP keeps the selection from being handled further.
          Propagate.STOP
        }
        (this as FocusTargetScope).InnerList(model)
      }
    }
  }
}

/**
 * Picks the remote branch that the current branch of the repository in the context tracks
 * (`git branch --set-upstream-to`).
 */
class GitSelectRemoteBranchProviderFactory(private val pluginScope: PluginScope) : GotoProviderFactory<GotoProviderWithListResult<VcsBranch>> {
  override val name: String = "Choose remote branch"
  override val plaqueText: String = "GIT: SELECT REMOTE BRANCH"

  override fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<GotoProviderWithListResult<VcsBranch>> {
    // Requires a repository in the context; `!!` throws when there is none.
    val repository = actionContext[GitDataKeys.repositoryEntityKey]!!
    return object : GotoProvider<GotoProviderWithListResult<VcsBranch>> {
      /**
       * Filters the remote branches by presentable name, ignoring case.
       */
      override fun NoriaContext.search(query: String): GotoProviderWithListResult<VcsBranch> =
        GotoProviderWithListResult(query, repository.remoteBranches().filter { it.presentable().contains(query, ignoreCase = true) })

      override fun NoriaContext.render(result: GotoProviderWithListResult<VcsBranch>) {
        // Only a HEAD that is a GitBranchEntity can get an upstream.
        val head = repository.head as? GitBranchEntity
        // The same hint is shown for no matching branches and for a HEAD that is not on a branch.
        if (result.items.isEmpty() || head == null) {
          gotoPanelHintLabel("No remote branches found")
          return
        }
        // Each item is keyed by refname and shows the presentable name; the callback uses only the
        // first selected branch.
        val model = listModel(result.items.map { branch -> ListItem(branch.refname, branch, branch.presentable()) { UiText(branch.presentable()) } }) { branches ->
          val remote = branches.first().presentable()
          pluginScope.launch {
            // Failure to get git, and failure of the command, are both reported through
            // notifications rather than thrown here.
            withGitOrNotification(repository, "set the upstream of ${head.presentable()}") { git ->
              withNotification("Branch ${head.presentable()} tracks $remote", "Failed to set the upstream of ${head.presentable()}") {
                // E.g. head "main" and remote "origin/main" run `git branch
                // --set-upstream-to=origin/main main` in the worktree.
                git.exec("branch", listOf("--set-upstream-to=$remote", head.presentable()), repository.worktree)
              }
            }
          }
          // Runs right after launching, so the panel closes before git finishes.
          closeGotoPanel(pluginScope, actionContext)
          Propagate.STOP
        }
        (this as FocusTargetScope).InnerList(model)
      }
    }
  }
}
