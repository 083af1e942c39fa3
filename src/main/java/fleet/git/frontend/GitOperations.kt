/*
 * Frontend Git actions: showing branches and file history, init, fetch, push, pull, sync, branch
 * deletion and reverts. Several mutating actions go through confirmAction, which reads an optional
 * boolean setting to decide whether to show a dialog before running its block. Most actions either
 * submit a GitCommand to the repository or run git directly and report the result as a
 * notification inside a change block. getBranchPushOption is shared by push, pushAll's callers,
 * forcePush and pullAndPush, so they all pick push targets the same way. Editor reverts first look
 * for a revert gutter widget at the caret line and otherwise build a chunk from the stored diff
 * against HEAD.
 */
package fleet.git.frontend

import andel.text.TextLine

import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookupOne

import fleet.api.FileAddress
import fleet.api.name
import fleet.common.document.EditorEntity
import fleet.common.settings.SettingsKey
import fleet.common.settings.changeLocal
import fleet.common.settings.querySettingsKey
import fleet.diff.hoveredFragments
import fleet.diff.leftEditRange
import fleet.diff.rightEditRange
import fleet.diff.frontend.ApplyChunk
import fleet.diff.frontend.DiffMarkup
import fleet.diff.frontend.RevertGutterWidget
import fleet.diff.frontend.findAddedLineMarkupInTextRange
import fleet.diff.frontend.findDiffInterline
import fleet.frontend.editor.multiCaret
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.showAlertDialog
import fleet.frontend.navigation.navigate
import fleet.frontend.notifications.NotificationLinkDefault
import fleet.git.common.GitOutput
import fleet.git.protocol.VcsBranch
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.util.UID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

import noria.ui.core.AlertDialogAction
import noria.ui.core.AlertDialogActionType
import noria.ui.core.AlertDialogResult
import noria.ui.core.DoNotAsk

/**
 * Starts ShowBranchesChange asynchronously in the plugin scope and returns without waiting for it.
 */
fun showBranches(pluginScope: PluginScope, window: WindowEntity) {
  pluginScope.changeAsync {
    ShowBranchesChange(window)(this)
  }
}

/**
 * Only the first file is navigated with focus and open set; later files pass false for both, and
 * all use the given window.
 */
suspend fun showFileHistory(window: WindowEntity, files: Map<FileAddress, RepositoryEntity>) {
  files.entries.forEachIndexed { index, (file, repository) ->
    val location = GitHistoryTabLocation.Repository(repository.worktree, GitPathFilter.UserPath(file))
    val opts = ShowOpts(focus = index == 0, open = index == 0, dedicatedWindow = window)
    navigate(gitHistoryTabTypeId, location, opts)
  }
}

suspend fun init(worktree: FileAddress) {
  withGitOrNotification(worktree, "initialize repository") { git ->
    val output = git.exec("init", emptyList(), worktree)
    change { InitRepositoryNotification(output)(this) }
  }
}

/**
 * All fetches start in the given scope before any is awaited, so total time follows the slowest
 * repository; associate keeps one result per repository.
 */
suspend fun fetchWithNotification(coroutineScope: CoroutineScope, targets: List<Pair<RepositoryEntity, GitFetchOptions>>) {
  val results = targets.associate { (repository, options) ->
    repository to coroutineScope.async {
      fetch(repository, options)
    }
  }.mapValues { (_, value) -> value.await() }
  change {
    results.forEach { (repository, it) ->
      val title = if (results.size > 1) repository.worktree.name else ""

      // A null output gives a null exitCode, which lands in the else branch and is reported as a
      // failure.
      when (it?.exitCode) {
        0 -> createGitNotification("Fetched successfully $title", it)
        else -> {
          createGitErrorNotification("Failed to fetch $title", it)
        }
      }
    }
  }
}

suspend fun fetch(repository: RepositoryEntity, options: GitFetchOptions): GitOutput? {
  return withGit<GitOutput>(repository, "fetch ${repository.worktree}") { git ->
    val cliPresentation = getExecutor(repository)
    withProgressBar(cliPresentation, "git fetch ${options.toCli().joinToString(" ")}", "Fetching…", FetchProcess(cliPresentation, git, options))
  }
}


suspend fun push(commitsNumberStr: String, window: WindowEntity, repository: RepositoryEntity, branch: VcsBranch) {
  // A branch without a remote is not pushed; the set-remote dialog opens instead, with no
  // confirmation.
  if (branch.remote != null) {
    confirmAction(
      window,
      "Git Push",
      "Do you want to push $commitsNumberStr?",
      "Push",
      GitSettingsKeys.confirmPush
    ) {
      val options = getBranchPushOption(repository, branch)
      repository.submit(GitCommand.Push(UID.random(), options))
    }
  }
  else {
    change { showSetRemoteDialog(repository, branch) }
  }
}

suspend fun pushAll(window: WindowEntity, pushItems: List<Pair<RepositoryEntity, GitPushOptions>>) {
  confirmAction(
    window,
    "Git Push",
    "Do you want to push all local commits?",
    "Push",
    GitSettingsKeys.confirmPush
  ) {
    pushItems.forEach { (repository, options) ->
      repository.submit(GitCommand.Push(UID.random(), options))
    }
  }
}

suspend fun forcePush(window: WindowEntity, repository: RepositoryEntity, branch: VcsBranch) {
  val remote = branch.remote
  val message = when {
    remote != null -> "Do you want to override a remote branch ${remote.presentable()} with local commits from ${
      branch.presentable()}?"
    else -> "Do you want to force push ${branch.presentable()} to a remote?"
  }
  // No setting key is passed, so the force-push dialog is always shown and "do not ask again"
  // cannot turn it off.
  confirmAction(window, "Git Force Push", message, "Force Push") {
    val baseOptions = getBranchPushOption(repository, branch)
    // Force is added on top of the normal options, so the from/to/upstream choice is the same as
    // for a plain push.
    val options = baseOptions.copy(force = true)
    repository.submit(GitCommand.Push(UID.random(), options))
  }
}

/**
 * Pulls run without confirmation; pull options are read from settings again for each repository.
 */
suspend fun pull(repositories: Collection<RepositoryEntity>) {
  repositories.forEach { repository ->
    val command = GitCommand.Pull(UID.random(), repository.gitUser, pullOptionsFromSettings())
    repository.submit(command)
  }
}

suspend fun pullAndPush(commitsNumberStr: String, window: WindowEntity, repositories: Collection<RepositoryEntity>) {
  confirmAction(
    window,
    "Git Pull & Push",
    "Do you want to sync with the repo, pushing $commitsNumberStr?",
    "Pull & Push",
    GitSettingsKeys.confirmPush
  ) {
    // Repositories whose head is not a GitBranchEntity, or whose head refname finds no branch, are
    // skipped silently.
    repositories.mapNotNull { repository ->
      (repository.head as? GitBranchEntity)
        ?.let { repository.findBranch(it.refname) }
        ?.let { repository to it }
    }.forEach { (repository, headBranch) ->
      val pushOptions = when {
        // Push is left out only for a branch that has a remote and nothing ahead. For example,
        // ahead=0 with a remote syncs with a null push option. A branch without a remote always
        // gets push options, which also set the upstream.
        headBranch.ahead <= 0 && headBranch.remote != null -> null
        else -> getBranchPushOption(repository, headBranch)
      }
      repository.submit(GitCommand.Sync(UID.random(), repository.gitUser, pushOptions, pullOptionsFromSettings()))
    }
  }
}

suspend fun PluginScope.deleteLocalBranch(repository: RepositoryEntity, branch: VcsBranch) {
  val output = withGit(repository, "delete branch ${branch.presentable()}", DeleteBranchCommand(branch, repository))
  // The Restore link calls restoreLocalBranch with the same repository and branch, using this
  // plugin scope.
  val restore = NotificationLinkDefault("Restore") {
    restoreLocalBranch(this@deleteLocalBranch, repository, branch)
  }
  change { DeleteLocalBranchNotification(output, branch, restore)(this) }
}

// Looks for a revert widget on the line first, then falls back to the diff against HEAD
private fun findRevertChunk(editor: EditorEntity, diffLine: TextLine): ApplyChunk? {
  // Lookup order: the diff interline at the caret line, checking markup on the left editor's
  // document and then the right's; if neither is found, added-line markup within the line's
  // character range.
  val widgets = findDiffInterline(diffLine.lineNumber.toInt(), editor)?.let { diffInterline ->
    lookupOne(DiffMarkup::document, diffInterline.leftEditor.document)?.gutterWidgets
    ?: lookupOne(DiffMarkup::document, diffInterline.rightEditor.document)?.gutterWidgets
  } ?: findAddedLineMarkupInTextRange(editor, diffLine.fromChar, diffLine.toChar)?.gutterWidgets

  (widgets?.asIterable()?.firstOrNull()?.data as? RevertGutterWidget)?.chunk?.let { return it }

  val diff = lookupOne(GitDocumentHeadDiff::document, editor.document) ?: return null
  // The fragment under the line maps to ranges in the HEAD text and the current text, and the HEAD
  // text supplies the restored content.
  return diff.headDiff.diff.hoveredFragments(diffLine.lineNumber)?.let {
    ApplyChunk(
      oldRange = it.leftEditRange(diff.headDiff.oldDocument.text),
      newRange = it.rightEditRange(diff.headDiff.document.text),
      existingFromNew = diff.headDiff.oldDocument.text,
      editor = editor
    )
  }
}

fun revertFileContent(pluginScope: PluginScope, editor: EditorEntity) {
  // Only the primary caret's line is used, and nothing happens when no chunk is found.
  val line = editor.document.text.lineAtCharOffset(editor.multiCaret.primaryCaret.offset)
  val chunk = findRevertChunk(editor, line)
  if (chunk != null) {
    chunk.apply(pluginScope)
  }
}

internal suspend fun revert(
  windowEntity: WindowEntity,
  fileStatuses: List<FileStatusEntity>?,
  filesAddresses: List<FileAddress>?,
) {
  // fileStatuses takes priority over filesAddresses. Addresses with no FileStatusEntity are
  // dropped, entities that no longer exist are filtered out, and if both lists are null the
  // function returns.
  val files = (fileStatuses
               ?: filesAddresses?.mapNotNull { fileAddress ->
                 lookupOne(FileStatusEntity::address, fileAddress)
               })
                ?.filter { exists(it) }
              ?: return

  if (files.isEmpty()) {
    return
  }
  // For example, one file gives "`a.kt`" and three files give "3 files".
  val name = if (files.size == 1) "`${files.first().address.name}`"
  else "${files.size} files"
  val message = "Do you want to revert changes in $name?"
  confirmAction(windowEntity, "Git Revert", message, "Revert", GitSettingsKeys.confirmRevert) {
    // Files are grouped by repository, so each repository gets one revert call with all of its
    // files.
    files.groupBy { it.repo }.forEach { (repository, files) ->
      revert(repository, files)
    }
  }
}

suspend fun confirmAction(
  window: WindowEntity,
  title: String,
  message: String,
  actionName: String,
  setting: SettingsKey<Boolean>? = null,
  action: suspend () -> Unit,
) {
  // With no setting, confirmation is always needed; if the setting is false, the dialog is
  // skipped.
  val confirmNeeded = setting?.let { querySettingsKey(it) } ?: true
  val (actionType, doNotAskAgain) = if (confirmNeeded) {
    showAlertDialog(
      title = title,
      description = message,
      dedicatedWindow = window,
      actions = arrayOf(AlertDialogAction.Confirm(label = actionName, default = true), AlertDialogAction.Cancel()),
      doNotAsk = DoNotAsk(false)
    )
  } else {
    // A synthetic Confirm result without do-not-ask lets the code below run the same way as after
    // a dialog.
    AlertDialogResult(AlertDialogActionType.Confirm, false)
  }
  if (actionType == AlertDialogActionType.Confirm) {
    // disable the confirmation dialog for this action type
    if (doNotAskAgain && setting != null) {
      // Writes false to the setting, so later calls with the same key skip the dialog.
      changeLocal(setting, false)
    }

    action()
  }
}

/**
 * With an upstream remote, the push goes to its remoteName. Otherwise it goes to the repository's
 * first remote, with setUpstream set to the branch's presentable name. first() throws
 * NoSuchElementException when there are no remotes.
 */
fun getBranchPushOption(repository: RepositoryEntity, branch: VcsBranch): GitPushOptions =
  branch.remote?.let { GitPushOptions(from = branch.refname, to = it.remoteName) }
  ?: GitPushOptions(from = branch.refname, to = repository.remotes.first().name, setUpstream = branch.presentable())
