/*
 * Creates and updates the Git changes tab entity and its sync lists, and registers the tab's view
 * type along with its supporting entities. Registration first registers the entities. It then
 * makes sure a settings entity and a commit message document exist, and finally defines the view
 * type, whose Open handler opens the tab. createEmptyGitChangesTab calls
 * GitCommitMessageEntity.single(), so the commit message model must already exist when a tab is
 * created. A tab stores a selected worktree address and gets a sync lists entity only when
 * updateGitChangesTab attaches a repository.
 */
package fleet.git.frontend

import andel.editor.replaceAll
import andel.text.Text
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.changeOrCreate
import com.jetbrains.rhizomedb.get
import com.jetbrains.rhizomedb.takeIfExists
import fleet.api.FileAddress
import fleet.common.workspaceDbStorageKey
import fleet.frontend.core.frontendDbStorageKey
import fleet.frontend.document.mutate
import fleet.frontend.editor.EditorTabRelationEntity
import fleet.frontend.editor.createEditor
import fleet.frontend.editor.layout
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.ToolPosition
import fleet.frontend.navigation.createDocument
import fleet.frontend.navigation.viewType
import fleet.frontend.ui.triggers.GitActionId
import fleet.kernel.Durable
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.shared

/**
 * Stores the repository's worktree address rather than the entity; currentLocation maps it back
 * through findRepository.
 */
internal fun ChangeScope.setRepository(tab: GitChangesTabEntity, repository: RepositoryEntity) {
  tab[GitChangesTabEntity.selectedRepositoryAttr] = repository.worktree
}

internal fun ChangeScope.setRepository(syncList: GitSyncListsEntity, repository: RepositoryEntity) {
  syncList[GitSyncListsEntity.repositoryAttr] = repository
}

/**
 * A non-null list replaces the outgoing reference, while null deletes the currently referenced
 * outgoing entity instead of only clearing the attribute.
 */
internal fun ChangeScope.resetOutgoingCommits(syncLists: GitSyncListsEntity, commitList: GitCommitListEntity?) {
  if (commitList != null) {
    syncLists[GitSyncListsEntity.outgoingAttr] = commitList
  }
  else {
    syncLists[GitSyncListsEntity.outgoingAttr]?.let { outgoing ->
      delete(outgoing)
    }
  }
}

/**
 * Works the same way as resetOutgoingCommits, but for the incoming list.
 */
internal fun ChangeScope.resetIncomingCommits(syncLists: GitSyncListsEntity, commitList: GitCommitListEntity?) {
  if (commitList != null) {
    syncLists[GitSyncListsEntity.incomingAttr] = commitList
  }
  else {
    syncLists[GitSyncListsEntity.incomingAttr]?.let { incoming ->
      delete(incoming)
    }
  }
}

/**
 * Replaces the whole text of the commit message document inside the caller's change scope.
 */
internal fun GitCommitMessageEntity.setMessage(scope: ChangeScope, newMessage: String) {
  content.mutate(scope) {
    replaceAll(newMessage)
  }
}

internal fun ContributionScope.registerGitChangesTabViewType(pluginScope: PluginScope) {
  register(GitChangesTabEntity)
  register(GitSyncListsEntity)
  register(GitCommitMessageEntity)
  register(ChangesViewSettingsEntity)
  // These run during registration, so the commit message entity exists before
  // createEmptyGitChangesTab calls single().
  ensureChangesViewSettingsExist()
  ensureCommitMessageModelExists()

  viewType(gitChangesTabViewTypeId, GitChangesTabLocation.serializer()) {
    // The long name becomes the tooltip and is passed to openGitChangesTab, while the panel label
    // stays short.
    val fullTabName = "Git Commit & Sync"
    displayName = "Git"
    tooltipText = fullTabName
    icon = IconKeys.Vcs.vcs
    defaultPosition = ToolPosition.LeftPanel
    navigateAcrossTabGroups = true
    defaultLocation {
      defineJumpAction {
        tag(GIT_ACTION_TAG)
        trigger(GitActionId.JumpToGitChanges.id)
      }
      gitChangesDefaultLocation()
    }
    Open { location ->
      openGitChangesTab(location, fullTabName, pluginScope)
    }
  }
}

/**
 * Yields Repository only when the stored worktree still resolves to a repository and sync lists
 * are attached; a tab just created with a worktree but never updated yields Empty.
 */
internal fun GitChangesTabEntity.currentLocation(): GitChangesTabLocation {
  val repository = selectedRepository?.let { worktree -> worktree.findRepository() }
  return if (repository != null && syncLists != null) GitChangesTabLocation.Repository(repository.worktree) else GitChangesTabLocation.Empty
}

internal fun ChangeScope.updateGitChangesTab(tab: GitChangesTabEntity, repository: RepositoryEntity) {
  // Does nothing if the repository entity no longer exists; otherwise each call creates a new sync
  // lists entity and points the tab at it.
  repository.takeIfExists()?.let {
    setRepository(tab, repository)
    tab[GitChangesTabEntity.syncListsAttr] = GitSyncListsEntity.new { syncLists ->
      syncLists[GitSyncListsEntity.repositoryAttr] = repository
    }
  }
}

/**
 * Sync lists start as null, so currentLocation reports Empty until updateGitChangesTab runs.
 */
internal fun ChangeScope.createEmptyGitChangesTab(worktree: FileAddress?): GitChangesTabEntity {
  val commitMessage = GitCommitMessageEntity.single()
  val gitChangesTab = GitChangesTabEntity.new {
    it[GitChangesTabEntity.selectedRepositoryAttr] = worktree
    it[GitChangesTabEntity.commitEditorAttr] = createEditor(commitMessage.content, emptyList())
    it[GitChangesTabEntity.syncListsAttr] = null
  }
  // Bind the commit editor's layout to this tab
  gitChangesTab.commitEditor.layout?.let { layout ->
    changeOrCreate(EditorTabRelationEntity::editorLayout, layout) {
      ownerEntity = gitChangesTab
      editorLayout = layout
    }
  }
  return gitChangesTab
}

private fun ContributionScope.ensureChangesViewSettingsExist() {
  // Reuses an existing settings entity, or creates one with default group-by and commit settings
  // kept under the frontend storage key.
  val settings = ChangesViewSettingsEntity.singleOrNull() ?: ChangesViewSettingsEntity.new {
    it[ChangesViewSettingsEntity.groupBySettingsAttr] = GroupBySettings()
    it[ChangesViewSettingsEntity.commitSettingsAttr] = CommitSettings()
    it[Durable.storageKeyAttr] = frontendDbStorageKey
  }
  // A stored settings entity can have null commit settings, so a default is filled in.
  if (settings.commitSettings == null) {
    settings.commitSettings = CommitSettings()
  }
}

private fun ContributionScope.ensureCommitMessageModelExists() {
  shared {
    val models = GitCommitMessageEntity.all()
    // Creates an empty document and message entity in workspace storage only when no message
    // entity exists yet.
    if (models.isEmpty()) {
      val messageDocument = createDocument(Text.makeText(""),
                                           true,
                                           storageKey = workspaceDbStorageKey)
      GitCommitMessageEntity.new {
        it[GitCommitMessageEntity.contentAttr] = messageDocument
        it[Durable.storageKeyAttr] = workspaceDbStorageKey
      }
    }
    else
      models.first()
  }
}
