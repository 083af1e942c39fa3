package fleet.git.frontend

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.registerAction
import fleet.frontend.actions.windowEntity
import fleet.frontend.ui.gotoPanel.performGotoPanelAction
import fleet.frontend.ui.triggers.GitActionId
import fleet.git.protocol.VcsBranch
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.LookupScope
import noria.model.Requirement
import noria.model.buildAction

/** Whether a branch action is offered for the repository and branch. */
typealias IsEligible = (LookupScope, RepositoryEntity, VcsBranch) -> Boolean

/**
 * The git actions: push, pull, fetch, sync, force push and delete of branches, revert, init,
 * diff with the working tree and the next / previous change of an editor.
 */
fun ContributionScope.registerGitActions(pluginScope: PluginScope) {
  // Every action that needs a window asks for it; the host puts the window of the action in the context.
  fun window(builder: noria.model.ActionBuilder): Requirement<fleet.frontend.layout.WindowEntity> = builder.required(FleetDataKeys.window)

  // Push, pull, fetch and sync: one repository (the focused one, or the only one) and a branch
  // (the one the context names, else HEAD's) first; all repositories where there are several.
  registerAction(singleRepositoryAction(GitActionId.GitPush.id, "Git Push", pluginScope, singleRepositoryCallback) { pushSingleRepository(window(this)) })
  // Single and multi repository actions share one id. Their required context keys decide which of
  // them applies.
  registerAction(multiRepositoryAction(GitActionId.GitPush.id, "Git Push", pluginScope) { pushAllBranches(window(this)) })
  // The body here is a plain function reference; it asks for no context values.
  registerAction(singleRepositoryAction(GitActionId.GitPull.id, "Git Pull", pluginScope, isEligibleBranch) { ::pullSelectedRepository })
  registerAction(multiRepositoryAction(GitActionId.GitPull.id, "Git Pull", pluginScope) { ::pullRepositories })
  registerAction(singleRepositoryAction(GitActionId.GitPushNPull.id, "Git Pull & Push", pluginScope, isEligibleBranch) { pullAndPushRepository(window(this)) })
  registerAction(multiRepositoryAction(GitActionId.GitPushNPull.id, "Git Pull & Push", pluginScope) {
    val sync = MultiRepositoryPullAndPush(window(this))
    // makeBody must return a suspend lambda. sync is created once when the action is built, and
    // the lambda runs it with the scope as receiver.
    val body: suspend (LookupScope, Collection<RepositoryEntity>) -> Unit = { scope, repositories -> with(sync) { scope.invoke(repositories) } }
    body
  })
  registerAction(singleRepositoryAction(GitActionId.GitFetch.id, "Git Fetch", pluginScope, singleRepositoryCallback) {
    // The unchecked cast changes only the static type. Nothing is checked at runtime, so the
    // optional value can still be null.
    @Suppress("UNCHECKED_CAST")
    val branchRef = optional(GitDataKeys.branchRef) as Requirement<String>
    val body: suspend (LookupScope, RepositoryEntity, VcsBranch) -> Unit = { scope, repository, branch ->
      fetchSelectedBranch(branchRef, this@registerGitActions, scope, repository, branch)
    }
    body
  })
  registerAction(multiRepositoryAction(GitActionId.GitFetch.id, "Git Fetch", pluginScope) {
    val body: suspend (LookupScope, Collection<RepositoryEntity>) -> Unit = { scope, repositories ->
      fetchAllRepositories(scope, repositories, this@registerGitActions)
    }
    body
  })
  // Force push uses its own id rather than a GitActionId.
  registerAction(singleRepositoryAction("git.forcePush", "Git Force Push", pluginScope, isEligibleBranch) {
    val windowEntity = window(this)
    val body: suspend (LookupScope, RepositoryEntity, VcsBranch) -> Unit = { scope, repository, branch ->
      forcePushSelectedBranch(windowEntity, scope, repository, branch)
    }
    body
  })

  registerAction(buildAction(GitActionId.GitDeleteBranch.id, "Delete Branch") {
    tags(GIT_ACTION_TAG)
    // Offered only when the context names both a repository and a branch ref.
    dynamic(LocalBranchDeletePresenter(required(GitDataKeys.repositoryEntityKey), required(GitDataKeys.branchRef), pluginScope))
  })

  registerAction(buildAction(GitActionId.GitRevert.id, "Git Revert") {
    tags(GIT_ACTION_TAG)
    @Suppress("UNCHECKED_CAST")
    val fileStatuses = optional(GitDataKeys.fileStatuses) as Requirement<List<FileStatusEntity>>
    // Every input is optional; the presenter decides from whatever is present.
    dynamic(RevertChangesPresenter(optional(FleetDataKeys.editor), pluginScope, optional(FleetDataKeys.window), fileStatuses,
                                   optional(FleetDataKeys.files)))
  })

  registerAction(buildAction(GitActionId.GitInit.id, "Git Init", GitInitActionBuilder))

  // Opens the welcome screen, whose clone item has the clone form.
  registerAction(buildAction(GitActionId.GitClone.id, "Git Clone") {
    tags(GIT_ACTION_TAG)
    @Suppress("UNCHECKED_CAST")
    val shipHost = optional(FleetDataKeys.shipHost) as Requirement<fleet.supervisor.api.ShipHostEntity>
    // The ship host is optional, but a window is required.
    callback(GitWelcomeScreenCallback(shipHost, pluginScope, required(FleetDataKeys.window)))
  })

  registerAction(buildAction(GitActionId.GitCompareWithWorkingCopy.id, "Show Diff with Working Tree", OpenWorkingCopyDiffAction))
  registerAction(buildAction(GitActionId.GitCompareWithCurrentBranch.id, "Compare with Current Branch", OpenCompareWithCurrentBranchAction))

  registerAction(buildAction("git.nextChange", "Next Change") {
    tags(GIT_ACTION_TAG)
    dynamic(SelectNextChangePresenter(required(FleetDataKeys.editor), pluginScope))
  })
  registerAction(buildAction("git.previousChange", "Previous Change") {
    tags(GIT_ACTION_TAG)
    dynamic(GitHeadDiffAction(required(FleetDataKeys.editor), pluginScope))
  })
  registerGitBlameAction()
}

/**
 * The git actions on the files of the context (the file tree's and the editor's menus): file
 * history, compare with a branch or a commit.
 */
fun ContributionScope.registerGitFileContextMenuActions() {
  registerAction(buildAction("git.showFileHistory", "Show File History") {
    tags(GIT_ACTION_TAG)
    val files = required(FleetDataKeys.files)
    dynamic {
      // Files outside any repository are dropped. With none left the action is hidden. Map keys
      // are file addresses, so duplicate files collapse into one entry.
      val byRepository = getValue(files).mapNotNull { file -> getRepository(file.fileAddress)?.let { file.fileAddress to it } }.toMap()
      setHidden(byRepository.isEmpty())
      callback { pluginScope.launch { showFileHistory(actionContext.windowEntity, byRepository) } }
    }
  })
  registerAction(buildAction("git.compareWithBranch", "Compare with Branch…") {
    tags(GIT_ACTION_TAG)
    required(GitActionsDataKeys.singleRepositoryFiles)
    callback {
      // A null context opens no panel.
      SingleRepositoryFilesToContext(actionContext)?.let { performGotoPanelAction(listOf(gitCompareWithBranchProviderId), pluginScope, it) }
    }
  })
  registerAction(buildAction("git.compareWithCommit", "Compare with Commit…") {
    tags(GIT_ACTION_TAG)
    required(GitActionsDataKeys.singleRepositoryFiles)
    callback {
      SingleRepositoryFilesToContextAlt(actionContext)?.let { performGotoPanelAction(listOf(gitCompareWithCommitProviderId), pluginScope, it) }
    }
  })
}

/**
 * An action on one repository and one of its branches: the branch that GitDataKeys.branchRef
 * names, else the branch HEAD is on. makeBody builds what it runs (it may ask for context values).
 */
private fun singleRepositoryAction(
  id: String,
  name: String,
  pluginScope: PluginScope,
  isEligible: IsEligible,
  makeBody: noria.model.ActionBuilder.() -> suspend (LookupScope, RepositoryEntity, VcsBranch) -> Unit,
): Action = buildAction(id, name) {
  tags(GIT_ACTION_TAG)
  val repositoryRequirement = required(GitActionsDataKeys.CurrentRepositoryEntityKey)
  val branchRequirement = optional(GitDataKeys.branchRef)
  // Runs once while the action is built. Any required or optional calls it makes become part of
  // the action's requirements.
  val body = makeBody()
  dynamic {
    val repository = getValue(repositoryRequirement)
    // A branch ref from the context wins over HEAD. When HEAD is not a GitBranchEntity and no ref
    // is given, refname is null and the action is hidden.
    val refname = getValue(branchRequirement) ?: (repository.head as? GitBranchEntity)?.refname
    val branch = refname?.let { repository.findBranch(it) }
    // Missing or ineligible branches hide the action. A locked repository only disables it.
    setHidden(branch == null || !isEligible(this, repository, branch))
    setEnabled(!repository.locked)
    // Without a branch no callback is set.
    if (branch != null) {
      callback { scope -> pluginScope.launch { body(scope, repository, branch) } }
    }
  }
}

/**
 * An action on every repository; offered only where there are several.
 */
private fun multiRepositoryAction(
  id: String,
  name: String,
  pluginScope: PluginScope,
  makeBody: noria.model.ActionBuilder.() -> suspend (LookupScope, Collection<RepositoryEntity>) -> Unit,
): Action = buildAction(id, name) {
  tags(GIT_ACTION_TAG)
  val repositoriesRequirement = required(GitActionsDataKeys.MultiRepositoryEntityKey)
  val body = makeBody()
  dynamic {
    val repositories = getValue(repositoriesRequirement)
    // none() is true for an empty collection, so the action stays enabled when there are no
    // repositories.
    setEnabled(repositories.none { it.locked })
    callback(multiRepositoryCallbackAction(pluginScope, body, repositories))
  }
}

/** Ids of the AI actions on git data; the host's AI assistant provides them. */
object GitAiActionIds {
  const val suggestCommitMessage: String = "git.ai.suggestCommitMessage"
  const val explainCommit: String = "git.ai.explainCommit"
}
