/*
 * Builds the toolbar's Git branch selector and the branch menus behind it. branchSelector turns
 * the repository discovery state into a widget with a label and popup items, and draws it as a
 * compact popup button styled by the main toolbar style. If there is nothing to show, it draws a
 * detecting placeholder or nothing at all. repositoryBranches and the toBranchesPopup* helpers
 * build each repository's menu: the current head, then local branches, then a remote group. Every
 * branch entry is made by toBranchesPopupItem, whose checkout runs in a saga, and branch actions
 * put the repository and branch ref into the action context before performing a Git action id.
 */
package fleet.git.frontend

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.theme.components.ButtonStyleKeys
import fleet.compose.theme.components.CaptionSmall
import fleet.compose.theme.components.CompactPopupButton
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.Text
import fleet.compose.theme.theme
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.db.dbCell
import fleet.frontend.ui.layout.window.LocalWindowEntity
import fleet.frontend.ui.triggers.GitActionId
import fleet.git.common.RepositoryDiscoveryState
import fleet.git.common.RepositoryDiscoveryStatus
import fleet.git.protocol.VcsBranch
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga

import noria.NoriaContext
import noria.memo
import noria.model.ThemeKey
import noria.model.performAction
import noria.ui.components.IslandsLayoutLocals
import noria.ui.components.MainToolbar
import noria.ui.withModifier

/**
 * Number of local branches shown inline. With 5 local branches, 3 are inline and 2 go into an
 * overflow group; with 4, all are inline.
 */
private const val localBranchesLimit = 3

@Composable
fun NoriaContext.branchSelector(pluginScope: PluginScope) {
    val discoveryState = RepositoryDiscoveryState.single()
    // The widget is rebuilt only when the discovery state or plugin scope changes; a null result
    // hits the `?: return` so nothing is drawn.
    val widget = memo(discoveryState, pluginScope) {
        val repos = repositories()
        // Without repositories and without failures there is nothing to show except an ongoing discovery
        if (repos.isEmpty() &&
            (discoveryState.repositoryStatus.none { it.value is RepositoryDiscoveryStatus.Failed })
        ) {
            // With no repositories and no failures, the widget is DetectingGitWidget while any
            // discovery is still in progress, otherwise null.
            return@memo if (discoveryState.repositoryStatus.any { it.value is RepositoryDiscoveryStatus.InProgress }) DetectingGitWidget else null
        }

        val successes = memo(repos, pluginScope) { SuccessfulDiscoveryResults(repos, pluginScope)(this) }
        val failures = memo(discoveryState) { FailedDiscoveryResults(discoveryState)(this) }
        val lastFocusedRepo = memo { LastFocusedRepoLookup(this) }
        // Successes, failures and the last focused repository are each memoized, then combined
        // into one list of discovery results.
        val discovered = memo(successes, failures, lastFocusedRepo) { DiscoveryResultsMemo(successes, failures, lastFocusedRepo)(this) }
        // The button label always comes from the first discovered result.
        val header = discovered.first().toHeaderData()
        // A separator goes between the menu items of consecutive results, never after the last
        // one, so three results get two separators. The flag tells each result whether several
        // exist.
        val popupItems = discovered.flatMapIndexed { i, item -> item.toBranchPopupItems(discovered.size > 1).let { if (i < discovered.lastIndex) it + MenuItem.Separator else it } }
        GitBranchesWidget(header, popupItems)
    } ?: return

    val window = LocalWindowEntity.current
    val branchesPopupShownState = dbCell({ BranchesPopupShownLookup(window)(this) }) { change, shown -> BranchesPopupShownState(window)(change, shown) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The new toolbar style adds a branch icon with 2dp of space on each side before the
        // button.
        if (IslandsLayoutLocals.LocalMainToolbarStyle.current == MainToolbar.New) {
            Spacer(Modifier.width(2.dp))
            Icon(ThemeKey("icons.vcs.branch"))
            Spacer(Modifier.width(2.dp))
        }
        withModifier(Modifier.focusGroup()) {
            CompactPopupButton(
                content = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            widget.label.text, style = theme(
                                if (!IslandsLayoutLocals.LocalMainToolbarStyle.current.isFleet) {
                                    ThemeKeys.CaptionSmallDefault
                                } else {
                                    ThemeKeys.TextDefault
                                }, CaptionSmall), maxLines = 1
                        )
                        // The extra text is drawn in a colored caption only when present; the `!!`
                        // relies on this check.
                        if (widget.label.additionalText != null) {
                            Text(
                                widget.label.additionalText!!, style = theme(ThemeKeys.CaptionSmallColored), maxLines = 1
                            )
                        }
                    }
                },
                subMenu = widget.popupItems,
                style = when {
                    // Fleet styles get the context component style, a "Switch branch" description
                    // and an expand icon; other styles get the bordered popup style with neither.
                    IslandsLayoutLocals.LocalMainToolbarStyle.current.isFleet -> ButtonStyleKeys.contextComponent
                    else -> ButtonStyleKeys.compactborderedPopupButton
                },
                description = if (IslandsLayoutLocals.LocalMainToolbarStyle.current.isFleet) "Switch branch" else null,
                iconKey = if (IslandsLayoutLocals.LocalMainToolbarStyle.current.isFleet) IconKeys.selectBarExpandIcon else null
            )
        }
    }
}

/**
 * Builds one repository's menu: the head item first, then local branches, then a remote group only
 * when remote branches exist.
 */
internal fun repositoryBranches(pluginScope: PluginScope, repo: RepositoryEntity): List<MenuItem> {
    val items = mutableListOf<MenuItem>()

    items += toBranchesPopupHeadItem(repo.head, pluginScope)

    val head = repo.head

    // When the head is a branch, it is removed by refname so it appears only as the head item; a
    // non-branch head leaves the list whole.
    val branches = repo.branches().let { if (head is GitBranchEntity) it.filter { i -> i.refname != head.refname } else it }

    val localBranches = branches.filter { it.local }
    items += localBranches.take(localBranchesLimit).map { toBranchesPopupLocalItem(it, pluginScope, repo, true) }
    // The group is used only when more than limit + 1 local branches exist, so exactly 4 shows all
    // inline rather than a group holding one branch. Grouped entries start with a search item and
    // are not indented.
    if (localBranches.size > localBranchesLimit + 1) {
        items += MenuItem.Group(
            name = "More Local Branches", isAbstract = true, subMenu = listOf(MenuItem.Search()) + localBranches.drop(
                localBranchesLimit
            ).map { toBranchesPopupLocalItem(it, pluginScope, repo, false) })
    } else {
        items += localBranches.drop(localBranchesLimit).map { toBranchesPopupLocalItem(it, pluginScope, repo, true) }
    }

    val remoteGroupItems = mutableListOf<MenuItem>()
    // Fetch is always the first remote item, but the remote group is added only when remote
    // branches exist.
    remoteGroupItems += MenuItem.Action("Fetch") { ctx ->
        ctx.performAction(GitActionId.GitFetch.id)
    }

    val remoteBranches = branches.filter { !it.local }
    if (remoteBranches.isNotEmpty()) {
        remoteGroupItems += MenuItem.Separator
        remoteGroupItems += remoteBranches.map { toBranchesPopupRemoteItem(it, pluginScope, repo) }
        // The remote submenu reads: search, separator, Fetch, separator, then the remote branches.
        items += MenuItem.Group(
            name = "Remote Branches",
            isAbstract = true,
            subMenu = listOf(MenuItem.Search(), MenuItem.Separator) + remoteGroupItems
        )
    }
    return items
}

/**
 * The new branch is based on this branch's commit id; the menu label quotes the branch name.
 */
private fun makeNewBranchFromHereAction(branch: VcsBranch, pluginScope: PluginScope, repository: RepositoryEntity): MenuItem {
    return newBranchFromHereAction(pluginScope, repository, "'${branch.presentable()}'", GitNewBranchStart(
        name = branch.presentable(), base = branch.oid.oid
    ))
}

private fun compareWithCurrentBranchAction(branch: VcsBranch, repository: RepositoryEntity): MenuItem? {
    return compareWithCurrentBranchAction(repository, branch.presentable(), branch.oid)
}

/**
 * Fetch is shown for every branch but disabled when the branch has no remote.
 */
private fun makeFetchAction(branch: VcsBranch, repository: RepositoryEntity): MenuItem {
    return MenuItem.Action(
        "Fetch",
        enabled = branch.remote != null,
        onExecute = { ctx ->
            ctx.put(GitDataKeys.repositoryEntityKey, repository).put(GitDataKeys.branchRef, branch.refname)
                .performAction(GitActionId.GitFetch.id)
        },
    )
}

private fun makePushAction(branch: VcsBranch, repository: RepositoryEntity): MenuItem? {
    // Push is hidden only when nothing is ahead and a remote exists. A branch without a remote
    // still gets Push, with an empty description when ahead is 0.
    if (branch.ahead <= 0L && branch.remote != null) return  null
    return MenuItem.Action(
        "Push",
        description = makeCommitsCountDescription(branch.ahead),
        onExecute = { ctx ->
            ctx.put(GitDataKeys.repositoryEntityKey, repository).put(GitDataKeys.branchRef, branch.refname)
                .performAction(GitActionId.GitPush.id)
        },
    )
}

private fun makePullAction(branch: VcsBranch, repository: RepositoryEntity): MenuItem? {
    // Pull appears only when the branch is behind, e.g. behind 3 gives "3 Commits".
    if (branch.behind <= 0L) return null
    return MenuItem.Action(
        "Pull",
        description = makeCommitsCountDescription(branch.behind),
        onExecute = { ctx ->
            ctx.put(GitDataKeys.repositoryEntityKey, repository).put(GitDataKeys.branchRef, branch.refname)
                .performAction(GitActionId.GitPull.id)
        },
    )
}

private fun toBranchesPopupHeadItem(ref: GitRefEntity, pluginScope: PluginScope): MenuItem {
    val name = ref.presentable()
    // The head ref is resolved to its branch record to get ahead/behind counts; a non-branch head
    // gets no actions and no description.
    val branch = (ref as? GitBranchEntity)?.let { ref.repository.findBranch(it.refname) }
    val actions = branch?.let {
        val list = mutableListOf<MenuItem>()
        makePushAction(branch, ref.repository)?.let {
            list += it
        }
        makePullAction(branch, ref.repository)?.let {
            list += it
        }
        // The combined action appears only when the branch is both ahead and behind, e.g. ↑2 ↓1.
        // It passes the repository but no branch ref.
        if (branch.ahead > 0 && branch.behind > 0) {
            list += MenuItem.Action("Pull & Push") { ctx ->
                ctx.put(GitDataKeys.repositoryEntityKey, ref.repository).performAction(GitActionId.GitPushNPull.id)
            }
        }
        list += makeFetchAction(branch, ref.repository)
        list
    } ?: emptyList()

    // The head item uses the active icon, is not indented and checks out its own name.
    return toBranchesPopupItem(
        pluginScope, ref.repository, name, branch?.let { branchesPopupItemDescription(it) }, icon = IconKeys.moduleActive,
        indent = false, targetName = name, branchActions = actions
    )
}

private fun toBranchesPopupLocalItem(
    branch: VcsBranch, pluginScope: PluginScope, repository: RepositoryEntity, indent: Boolean
): MenuItem {
    val name = branch.presentable()
    val description = branchesPopupItemDescription(branch)
    // Action order: new branch, optional compare, diff with working tree, separator, optional
    // push, fetch, separator, delete.
    val actions = buildList {
        add(makeNewBranchFromHereAction(branch, pluginScope, repository))
        compareWithCurrentBranchAction(branch, repository)?.let {
            add(it)
        }
        add(showDiffWithWorkingTreeAction(repository, name, branch.oid))

        add(MenuItem.Separator)

        makePushAction(branch, repository)?.let {
            add(it)
        }
        add(makeFetchAction(branch, repository))

        add(MenuItem.Separator)
        add(MenuItem.Action(
            title = "Delete",
            color = ThemeKeys.dangerousButtonBackgroundDefault,
            onExecute = { ctx ->
                ctx.put(GitDataKeys.repositoryEntityKey, repository)
                    .put(GitDataKeys.branchRef, branch.refname)
                    .performAction(GitActionId.GitDeleteBranch.id)
            }
        ))
    }
    return toBranchesPopupItem(
        pluginScope = pluginScope,
        repository = repository,
        name = name,
        description = description,
        indent = indent,
        targetName = name,
        branchActions = actions
    )
}

private fun toBranchesPopupRemoteItem(branch: VcsBranch, pluginScope: PluginScope, repository: RepositoryEntity): MenuItem {
    val name = branch.presentable()
    // Everything up to and including the first '/' is dropped, so "origin/feature/x" checks out
    // "feature/x" based on the remote refname.
    val targetName = name.dropWhile { it != '/' }.substring(1)
    val actions = buildList {
        add(makeNewBranchFromHereAction(branch, pluginScope, repository))
        compareWithCurrentBranchAction(branch, repository)?.let {
            add(it)
        }
        add(showDiffWithWorkingTreeAction(repository, name, branch.oid))
    }
    return toBranchesPopupItem(
        pluginScope = pluginScope,
        repository = repository,
        name = name,
        indent = false,
        targetName = targetName,
        checkoutBase = branch.refname,
        branchActions = actions
    )
}

private fun toBranchesPopupItem(
    pluginScope: PluginScope,
    repository: RepositoryEntity,
    name: String,
    description: String? = null,
    icon: ThemeKey<String>? = null,
    indent: Boolean,
    targetName: String,
    checkoutBase: String? = null,
    branchActions: List<MenuItem> = emptyList()
): MenuItem {
    // Entries are enabled only while the repository is not locked. The checkout base is null for
    // head and local items and the remote refname for remote items.
    return MenuItem.ActionableGroup(
        name, !repository.locked, icon, description, "Checkout $name", indent = indent, branchActions = branchActions,
        onExecute = {
            saga(pluginScope, repository, sagaPurpose = "git checkout $targetName") {
                checkoutBranch(repository, targetName, checkoutBase)
            }
        },
    )
}

/**
 * E.g. ahead 2 and behind 0 gives "↑2 ↓0".
 */
private fun branchesPopupItemDescription(branch: VcsBranch) = "↑${branch.ahead} ↓${branch.behind}"

private fun makeCommitsCountDescription(count: Long): String {
    // 0 gives an empty string, 1 gives "1 Commit", 5 gives "5 Commits".
    return if (count == 0L) {
        ""
    } else if (count == 1L) {
        "1 Commit"
    } else {
        "${count} Commits"
    }
}

/**
 * Every in-progress operation maps to a header with the warning icon. Cherry-pick and revert show
 * the short commit, and rebase shows the head name only when it is known.
 */
internal fun InProgressOperation.toHeaderData(): HeaderData {
    return when (this) {
        is InProgressOperation.CherryPick -> {
            HeaderData("Cherry-picking ${commit.short}", "Cherry-pick is in progress", IconKeys.warning)
        }
        is InProgressOperation.Revert -> {
            HeaderData("Reverting ${commit.short}", "Revert is in progress", IconKeys.warning)
        }
        is InProgressOperation.Rebase -> {
            if (headName != null) {
                HeaderData("Rebasing $headName", "Rebase is in progress", IconKeys.warning)
            } else {
                HeaderData("Rebasing", "Rebase is in progress", IconKeys.warning)
            }
        }
        is InProgressOperation.Merge -> {
            HeaderData("Merging", "Merge is in progress", IconKeys.warning)
        }
    }
}
