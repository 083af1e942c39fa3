/*
 * Two goto-panel providers let the user pick a branch or a commit of the repository and open a
 * directory diff of the files on disk against it. On each search both filter their list by the
 * query; on confirm they call openCompare and close the panel. The branch list comes from the
 * repository's branches. The commit list is loaded with `git log` into state keyed by the
 * repository, so it stays empty until that call returns. openCompare launches the navigation on
 * the plugin scope so the confirm handler does not wait for it.
 */
package fleet.git.frontend

import androidx.compose.runtime.LaunchedEffect
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.navigate
import fleet.frontend.ui.gotoPanel.GotoProvider
import fleet.frontend.ui.gotoPanel.GotoProviderWithListResult
import fleet.git.common.GitBinary
import fleet.git.protocol.Oid
import fleet.git.protocol.VcsBranch
import fleet.git.protocol.VcsCommit
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.state
import noria.ui.components.list.listModel
import noria.ui.components.list.listView

/**
 * Ids under which the two providers are registered.
 */
const val gitCompareWithBranchProviderId: String = "git.compareWithBranch"
const val gitCompareWithCommitProviderId: String = "git.compareWithCommit"

/** Opens the diff of the files on disk against [revision] (titled [title]). */
private fun PluginScope.openCompare(repository: RepositoryEntity, files: List<ContextFile>, revision: Oid, title: String) {
  // One chosen file or folder is compared by itself, several files with the whole work tree.
  val directory = files.singleOrNull()?.fileAddress ?: repository.worktree
  // navigate suspends, so it runs in a coroutine of the plugin scope; the diff's right side is
  // labelled "Working Copy".
  launch {
    navigate(gitDirectoryDiffTypeId, GitDirectoryDiffLocation(directory, GitDiffTarget.WorkingCopy(revision), title, "Working Copy"), ShowOpts())
  }
}

/** Lists the branches of the repository; the chosen one is compared with the files on disk. */
class GitChooseBranchToCompareGotoProvider(
  private val pluginScope: PluginScope,
  private val repository: RepositoryEntity,
  private val files: List<ContextFile>,
) : GotoProvider<GotoProviderWithListResult<VcsBranch>> {
  /**
   * The match is a case-insensitive substring of the presentable name, so an empty query lists
   * every branch.
   */
  override fun NoriaContext.search(query: String): GotoProviderWithListResult<VcsBranch> =
    GotoProviderWithListResult(query, repository.branches().filter { it.presentable().contains(query, ignoreCase = true) })

  override fun NoriaContext.render(result: GotoProviderWithListResult<VcsBranch>) {
    // The panel context is read here, before the list is built, so the confirm handler closes the
    // very panel this list belongs to.
    val panelContext = actionContext
    listView(listModel(items = result.items, onConfirm = { branch: VcsBranch ->
      pluginScope.openCompare(repository, files, branch.oid, branch.presentable())
      closeGotoPanel(pluginScope, panelContext)
    }, text = { branch -> branch.presentable() }))
  }
}

/** Lists the commits of HEAD; the chosen one is compared with the files on disk. */
class GitChooseCommitToCompareGotoProvider(
  private val pluginScope: PluginScope,
  private val repository: RepositoryEntity,
  private val files: List<ContextFile>,
) : GotoProvider<GotoProviderWithListResult<VcsCommit>> {
  override fun NoriaContext.search(query: String): GotoProviderWithListResult<VcsCommit> {
    // Because the state is keyed by the repository, switching to another repository starts again
    // from an empty list.
    val commits = state<List<VcsCommit>>(repository) { emptyList() }
    LaunchedEffect(repository) {
      // The log is parsed from NUL-separated output; a null result from withGit leaves the list
      // empty.
      commits.value = withGit(repository, "list commits") { git ->
        GitBinary.parseLog(git.exec("log", listOf("-z", "--format=${GitBinary.LOG_FORMAT}"), repository.worktree).throwIfNonZero().stdout)
      }.orEmpty()
    }
    // A commit matches when its hash starts with the trimmed query or its subject contains the
    // query ignoring case; "a1b2" matches a hash beginning a1b2, and a blank query matches every
    // commit.
    return GotoProviderWithListResult(query, read(commits).filter {
      it.oid.oid.startsWith(query.trim()) || it.meta.subject.contains(query, ignoreCase = true)
    })
  }

  override fun NoriaContext.render(result: GotoProviderWithListResult<VcsCommit>) {
    val panelContext = actionContext
    listView(listModel(items = result.items, onConfirm = { commit: VcsCommit ->
      pluginScope.openCompare(repository, files, commit.oid, commit.short)
      closeGotoPanel(pluginScope, panelContext)
    }, text = { commit -> "${commit.short} ${commit.meta.subject}" }))
  }
}
