/*
 * Turns the outcome of looking for a git repository at a file address into header data and branch
 * popup menu items. A failed lookup yields an error header. A found repository offers a
 * conflict-resolution action while an operation is in progress. Otherwise it offers a
 * create-branch action followed by its branches. The header is chosen from the in-progress
 * operation first, then from whether HEAD is a detached commit or a branch.
 */
package fleet.git.frontend

import noria.model.ThemeKey

import fleet.api.FileAddress
import fleet.api.name
import fleet.compose.theme.components.MenuItem
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.navigate
import fleet.frontend.ui.gotoPanel.performGotoPanelAction
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga

internal sealed interface DiscoveryResult {
  val address: FileAddress

  fun toBranchPopupItems(withAddress: Boolean): List<MenuItem>

  fun toHeaderData(): HeaderData

  data class DiscoveryFailed(override val address: FileAddress, val error: String?) : DiscoveryResult {
    override fun toHeaderData(): HeaderData {
      // A null error still gives a tooltip, "Unknown error".
      return HeaderData(title = "Failed to detect git", tooltip = error ?: "Unknown error", icon = IconKeys.error)
    }

    override fun toBranchPopupItems(withAddress: Boolean): List<MenuItem> {
      // Without the address nothing is shown; with it, the header title is the address name, not
      // "Failed to detect git".
      return if (withAddress) listOf(toHeaderData().let { MenuItem.Header(title = address.name, tooltip = it.tooltip, leadingIcon = it.icon) }) else emptyList()
    }
  }

  data class DiscoveredRepository(
    private val pluginScope: PluginScope,
    private val repository: RepositoryEntity,
  ) : DiscoveryResult {
    override val address: FileAddress
      get() = repository.worktree

    override fun toBranchPopupItems(withAddress: Boolean): List<MenuItem> {
      return buildList {
        // An in-progress operation replaces the create action and the branch list entirely.
        if (repository.inProgressOperation != null) {
          if (withAddress) {
            val headerData = toHeaderData()
            // The title joins the worktree name and the operation's header title.
            MenuItem.Header(title = "${repository.worktree.name}: ${headerData.title}").let(::add)
          }
          MenuItem.Action(
            text = "Resolve Conflicts…",
            actionPerformed = {
              pluginScope.saga(repository) {
                // Opens the changes tab for this worktree in a new, focused view in the last
                // focused window.
                navigate(viewTypeID = gitChangesTabViewTypeId,
                         location = GitChangesTabLocation.Repository(repository.worktree),
                         opts = ShowOpts(openInNewView = true, focus = true, target = lastFocusedWindow()))
              }
            }
          ).let(::add)
        }
        else {
          if (withAddress) {
            // Only a detached HEAD gets a tooltip and warning icon; any HEAD that is neither
            // commit nor branch throws.
            when (val head = repository.head) {
              is GitCommitEntity -> {
                val headerData = toHeaderData()
                MenuItem.Header(
                  title = repository.worktree.name,
                  tooltip = headerData.tooltip,
                  leadingIcon = headerData.icon,
                )
              }
              is GitBranchEntity -> MenuItem.Header(title = repository.worktree.name)
              else -> error("unreachable")
            }.let(::add)
          }
          MenuItem.Action("Create New Branch",
                 leadingIcon = IconKeys.add,
                 actionPerformed = {
                   performGotoPanelAction(listOf(gitNewBranchFactoryID), pluginScope, it.put(GitDataKeys.repositoryEntityKey, repository))
                 }).let(::add)
          addAll(repositoryBranches(pluginScope, repository))
        }
      }
    }

    override fun toHeaderData(): HeaderData {
      return if (repository.inProgressOperation != null) {
        // checkNotNull reads the property again and throws if it has become null since the check
        // above.
        checkNotNull(repository.inProgressOperation).toHeaderData()
      }
      else when (val head = repository.head) {
        is GitCommitEntity -> HeaderData(title = head.presentable(), tooltip = "HEAD detached at ${head.id.oid}", icon = IconKeys.warning)
        is GitBranchEntity -> head.presentable().let { presentable ->
          HeaderData(title = presentable, tooltip = "Current Branch: $presentable", icon = IconKeys.Vcs.vcs)
        }
        else -> error("unknown HEAD type")
      }
    }
  }
}

/** What the header shows for a repository: a title, its tooltip and an icon. */
data class HeaderData(val title: String, val tooltip: String, val icon: ThemeKey<String>)
