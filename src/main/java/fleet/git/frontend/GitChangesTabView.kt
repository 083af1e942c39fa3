/*
 * Builds the Git changes tab as a vertical split, with the commit view in the upper pane and the
 * changes tree in the lower one. commitView gathers local changes, conflicts and files of the
 * amended commit, and counts the selected files and conflicts. createActions turns those counts
 * into commit, continue, skip or abort buttons. The commit and continue handlers lock the
 * repositories under one random command id and then submit Git commands to each one without
 * locking again.
 */
package fleet.git.frontend

import andel.text.Text
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.exists
import fleet.common.document.EditorEntity
import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.Spinner
import fleet.compose.theme.components.tinyGhostButtonStyle
import fleet.compose.theme.components.checkbox.CheckboxState
import fleet.compose.theme.density
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.localFontRasterizationSettings
import fleet.compose.theme.text.textSpec
import fleet.compose.theme.theme
import fleet.diff.frontend.path
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.editor.EditorSettingsKeys
import fleet.frontend.editor.layout
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.components.ActionGhostButton
import fleet.frontend.ui.db.durableState
import fleet.frontend.ui.db.stateWithDurableInit
import fleet.frontend.ui.editor.EditorSettingsKey
import fleet.frontend.ui.editor.editorData
import fleet.frontend.ui.editor.editorModel
import fleet.frontend.ui.triggers.GitActionId
import fleet.git.protocol.GitFileStatus
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.util.UID
import fleet.util.openmap.BoundedOpenMap
import kotlinx.coroutines.Deferred
import noria.NoriaContext
import noria.StateCell
import noria.memo
import noria.ui.withModifier
import noria.ui.components.ParagraphSoftWrapBuilder
import noria.ui.components.editor.CaretRenderers
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitState
import noria.ui.components.split.StretchPolicy
import noria.ui.components.split.animatedSplitViewOptions
import noria.ui.components.split.splitView
import noria.ui.loop.localWindowManager
import noria.windowManagement.extensions.fontCollection

@Composable
fun NoriaContext.changesView(
  pluginScope: PluginScope,
  tab: GitChangesTabEntity,
  syncLists: GitSyncListsEntity,
) {
  // The same ratio policy is given to splitView and is used to build the initial SplitState, so
  // the first layout matches the stretch policy.
  val splitStretchPolicy = StretchPolicy.Ratio(0.5f)
  // The durable state key includes the tab's eid, so each changes tab keeps its own split
  // position.
  val splitState = stateWithDurableInit(ChangesViewSplitDurableInitKey, { SplitState.fromPolicy(splitStretchPolicy) }) { v ->
    durableState(tab, "git-changes-split-state-${tab.eid}") { v }
  }

  splitView(
    direction = SplitDirection.VERTICAL,
    stretchPolicy = splitStretchPolicy,
    options = animatedSplitViewOptions(),
    state = splitState,
  ) { first { commitView(pluginScope, tab, ChangesViewSettingsEntity.single()) }; second { treeView(pluginScope, tab, syncLists) } }
}

/**
 * Amend is enabled only when every repository has a head commit and none is in the middle of a
 * merge or similar operation; keepMenuOpen lets the user flip both toggles in one visit.
 */
@Composable
fun NoriaContext.changesViewSettingsList(
  pluginScope: PluginScope,
  repositories: Collection<RepositoryEntity>,
  settings: ChangesViewSettingsEntity,
): List<MenuItem> = listOf(
  MenuItem.Header("Group by"),
  MenuItem.Action(
    name = "Directory",
    doneIndicator = if (settings.groupBySettings.byDirectory) IconKeys.checkmark else null,
    keepMenuOpen = true,
    onClick = { pluginScope.changeAsync(groupByDirectoryChange(settings)) },
  ),
  MenuItem.Separator,
  MenuItem.Action(
    "Amend Commit",
    isEnabled = repositories.all { it.head.commit() != null }
      && !repositories.any { it.inProgressOperation != null },
    doneIndicator = if (settings.commitSettings!!.amend) IconKeys.checkmark else null,
    keepMenuOpen = true,
    onClick = { pluginScope.changeAsync(amendChange(settings)) },
  ),
)

@Composable
fun NoriaContext.commitView(
  pluginScope: PluginScope,
  tab: GitChangesTabEntity,
  settings: ChangesViewSettingsEntity,
) {
  val changes = changes()
  // Local change addresses are used below to drop amended-commit files that also have local edits,
  // so no file is listed twice.
  val changedFiles = changes.map { it.address }.toSet()
  val amendStates = byEntityType(GitAmendState::class)

  val changedByRepo = changes
    .filter { changedFilter(it) }
    .groupBy(keySelector = { it.repo.worktree })
  val conflictsByRepo = changes.filter { conflictsFilter(it) }
    .groupBy { it.repo.worktree }

  // files of the amended commit that have no local changes
  val amendFiles = amendStates.flatMap { state ->
    state.changes.map { state to it }
  }.filter { (_, change) -> change.path !in changedFiles }
  // Files of the amended commit are grouped by worktree, like the local changes, and wrapped as
  // GitCommitFile.
  val amendedFilesByRepo = amendFiles.groupBy(
    keySelector = { (state, _) -> state.repository.worktree },
    valueTransform = { (_, change) -> GitCommitFile(change) }
  )

  val repositories = repositories()
  val commitSettings = settings.commitSettings!!

  val amendedFilesCount = amendedFilesByRepo.values.sumOf { it.size }
  // Partially checked files count as selected, and every amended file counts too: 1 checked, 1
  // partial, 1 unchecked plus 2 amend files gives 4.
  val selectedChangesCount = changedByRepo.values.flatten().count { it.toCheckboxState() != CheckboxState.Unchecked } + amendedFilesCount

  val conflictsCount = conflictsByRepo.values.sumOf { it.size }

  val actions = memo {
    createActions(
      repositories = repositories,
      settings = commitSettings,
      selectedChangesCount = selectedChangesCount,
      conflictsCount = conflictsCount
    )
  }

  // The commit message editor gets transparent backgrounds and its own settings from
  // commitEditorData.
  val editorData = memo { commitEditorData(tab.commitEditor) }

  val editorModel = memo { editorModel(tab.commitEditor, pluginScope, allowDragAndDrop = false) }

  Column(
    modifier = Modifier
      .fillMaxWidth()
      .background(theme.get(ThemeKeys.toolBackground))
      .focusGroup(),
    clip = true,
    content = CommitViewContent(editorModel, editorData, selectedChangesCount, conflictsCount, actions, pluginScope, repositories,
                                settings, amendStates.toSet(), tab, changedByRepo, conflictsByRepo, amendedFilesByRepo),
  )
}

@Composable
fun NoriaContext.aiButtonView(
  spinner: StateCell<Boolean>,
  selectedChangesCount: Int,
  conflictsCount: Int,
  modifier: Modifier = Modifier,
) =
  withModifier(modifier.pointerHoverIcon(PointerIcon.Default)) {
    // While the spinner cell is true, the button is replaced by a spinner, so it cannot be
    // triggered again.
    if (read(spinner)) {
      Spinner()
    }
    else {
      // The ghost style gets the AI background for its normal, hovered and focused states, so the
      // button does not change colour on hover or focus.
      val style = tinyGhostButtonStyle().let { ghostButton ->
        ghostButton.copy(
          colors = ghostButton.colors.copy(
            background = theme[AiThemeKeys.aiIconBackground],
            hoveredBackground = theme[AiThemeKeys.aiIconBackground],
            focusedBackground = theme[AiThemeKeys.aiIconBackground],
          )
        )
      }
      // Conflicts take priority in the title: with 2 conflicts and 0 selected files, the conflict
      // hint is shown.
      val title = when {
        conflictsCount > 0 -> "Resolve conflicts to generate commit message with AI"
        selectedChangesCount == 0 -> "Change and select some files to generate commit message with AI"
        else -> "Generate Commit Message with AI"
      }
      // Both counts are passed as modifierKeys so the button is keyed to the current selection and
      // conflict state.
      ActionGhostButton(
        actionId = GitAiActionIds.suggestCommitMessage,
        style = style,
        modifierKeys = listOf(selectedChangesCount, conflictsCount),
        icon = IconKeys.Ai.assistant,
        title = title,
      )
    }
  }

/**
 * Builds editor data with transparent current-line and editor backgrounds, soft wrap on and a thin
 * vertical caret.
 */
@Composable
private fun NoriaContext.commitEditorData(editor: EditorEntity) =
  editorData(
    editor = editor,
    theme = theme.patch(
      ThemeKeys.editorCurrentLineBackgroundDefault to Color.Transparent,
      ThemeKeys.editorCurrentLineBackgroundFocused to Color.Transparent,
      ThemeKeys.editorBackground to Color.Transparent
    ),
    settings = BoundedOpenMap.empty().assoc(
      EditorSettingsKey(EditorSettingsKeys.softWrapEnabled), true
    ).assoc(
      EditorSettingsKey(EditorRenderingSettingsKeys.caretShape),
      CaretRenderers.VerticalThin
    ),
    softWrapBuilder = when (editor.layout?.linesCache?.softWrapBuilder) {
      is ParagraphSoftWrapBuilder -> null
      else -> ParagraphSoftWrapBuilder(
        Float.POSITIVE_INFINITY,
        theme.textSpec(TextStyleKeys.default),
        localWindowManager.current.fontCollection,
        localFontRasterizationSettings.current,
        density
      )
    }
  )

private fun getMessage(message: GitCommitMessageEntity): Text = message.content.text

private fun createActions(
  repositories: Collection<RepositoryEntity>,
  settings: CommitSettings,
  selectedChangesCount: Int,
  conflictsCount: Int,
): List<CommitViewAction> {
  val message = GitCommitMessageEntity.single()

  // Every action requires a non-empty commit message and no locked repository.
  val isReadyForCommit = repositories.none { it.locked }
                         && getMessage(message).charSequence().isNotEmpty()

  val commitActions: List<CommitViewAction> = run {
    val repositoriesWithInProgressOperation = repositories.filter { it.inProgressOperation != null }
    when {
      // When no repository has an operation in progress, a single Commit or Amend Commit action is
      // offered.
      repositoriesWithInProgressOperation.isEmpty() -> {
        val (name, isCommitEnabled, repositories) = when {
          // Amend targets all given repositories and only requires that there are no conflicts.
          settings.amend -> Triple(
            "Amend Commit",
            conflictsCount == 0,
            repositories
          )
          else -> {
            // A plain commit targets only repositories that have at least one existing change that
            // is neither Unchanged nor Conflict, one entry per worktree. With repo A holding one
            // Modified file and repo B holding only Conflict files, only A is committed.
            val repositories = repositories
              .flatMap { it.changes }
              .filter { it.exists() }
              .map { it.repo to it.toSimpleStatus() }
              .filter { it.second != GitFileStatus.Unchanged }
              .filter { it.second != GitFileStatus.Conflict }
              .map { it.first }
              .distinctBy { it.worktree }

            Triple(
              "Commit",
              selectedChangesCount > 0 && conflictsCount == 0,
              repositories
            )
          }
        }
        // The action is enabled only when both the readiness check and the mode-specific check
        // pass.
        listOf(ConfirmAction(name, isReadyForCommit && isCommitEnabled, GitActionId.GitCommit) {
          doCommit(it, repositories)
        })
      }
      else -> buildList {
        add(
          ConfirmAction("Continue", isReadyForCommit && conflictsCount == 0, GitActionId.GitContinue) {
            // Continue asks for a commit only when at least one file is selected.
            doContinue(repositoriesWithInProgressOperation, selectedChangesCount > 0)
          }
        )
        // Skip is left out as soon as any repository is merging, while Abort is always offered for
        // every repository that has an operation in progress.
        val hasMerge = repositoriesWithInProgressOperation.any { it.inProgressOperation is InProgressOperation.Merge }
        if (!hasMerge) {
          add(SkipAction(repositoriesWithInProgressOperation))
        }
        add(AbortAction(repositoriesWithInProgressOperation))
      }
    }
  }

  return commitActions
}

suspend fun doCommit(
  pluginScope: PluginScope,
  repos: Collection<RepositoryEntity>,
) {
  val settings = ChangesViewSettingsEntity.single()
  // The Git user is resolved for every repository first; a single missing one stops the whole
  // commit.
  val reposAndUsers = repos.associateWith { detectGitUser(it.worktree) }
  val message = GitCommitMessageEntity.single()
  val messageVal = getMessage(message).charSequence().toString()
  when {
    // The dialog receives the worktrees of all given repositories, not only those without a user.
    reposAndUsers.values.any { it == null } -> change {
      showSetUserDialog(
        this,
        reposAndUsers.keys.map { it.worktree }
      )
    }
    else -> {
      val commandId = UID.random()
      // All repositories are locked under one command id; if the lock fails, the function returns
      // before any command is submitted.
      if (!tryLock(reposAndUsers.keys, commandId)) return
      val deferreds = mutableListOf<Deferred<Boolean>>()
      // The amend flag is read once, so every repository receives the same mode.
      val amend = settings.commitSettings!!.amend
      reposAndUsers.forEach {
        val repo = it.key
        val user = it.value
        // This always holds, because the branch above handles any null user.
        require(user != null)
        val command = GitCommand.Commit(
          commandId,
          messageVal,
          user,
          amend
        )
        // submitNoLock is used because the lock is already held under commandId.
        submitNoLock(repo, command)
        deferreds.add(command.executionSucceeded)
      }
      // The saga waits for the results in the background, so doCommit returns right after
      // submitting the commands.
      pluginScope.saga {
        // any awaits the results in order and stops at the first success, so doCommitChange runs
        // even if the other repositories failed.
        val atLeastOneExecutionSucceed = deferreds.any { it.await() }
        if (atLeastOneExecutionSucceed) {
          change {
            doCommitChange(
              settings,
              message
            )
          }
        }
      }
    }
  }
}

/**
 * Continues every repository that has an operation in progress, each with its own operation's cli,
 * the shared message and the needCommit flag, all under one command id.
 */
private suspend fun doContinue(
  repositories: Collection<RepositoryEntity>,
  needCommit: Boolean,
) {
  val message = GitCommitMessageEntity.single()
  val messageStr = getMessage(message).charSequence().toString()
  val commandId = UID.random()
  // If locking fails, nothing is submitted; unlike doCommit, results are never awaited here.
  if (!tryLock(repositories, commandId)) return
  // Repositories without an in-progress operation are dropped by mapNotNull and get no command.
  val reposToCommand = repositories.mapNotNull { repo ->
    repo.inProgressOperation?.let { repo to it.cli }
  }
  reposToCommand.forEach {
    val repo = it.first
    val command = GitCommand.Continue(
      commandId, it.second, needCommit, messageStr
    )
    submitNoLock(repo, command)
  }
}
