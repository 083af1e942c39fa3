package fleet.git.frontend

import androidx.compose.runtime.Composable
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.frontend.navigation.View
import fleet.frontend.navigation.ViewHandle
import fleet.frontend.navigation.ViewTypeBuilder
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import kotlinx.serialization.Serializable
import noria.NoriaContext

const val GIT_ACTION_TAG: String = "git"

/**
 * Also the id of the ViewHandle each tab's view gets.
 */
val gitChangesTabViewTypeId: String = "git.changes.tab"

/**
 * What a changes tab shows: the repository with this work tree, or nothing yet.
 */
@Serializable
sealed class GitChangesTabLocation {
  @Serializable
  data class Repository(val worktree: FileAddress) : GitChangesTabLocation()

  @Serializable
  data object Empty : GitChangesTabLocation()
}

/**
 * How the changed files are listed.
 */
@Serializable
data class GroupBySettings(val byDirectory: Boolean = false)

/**
 * One open changes tab: the selected repository, its sync lists and the editor of the commit message.
 */
data class GitChangesTabEntity(override val eid: Int) : Entity {
  val selectedRepository: FileAddress? by selectedRepositoryAttr
  val syncLists: GitSyncListsEntity? by syncListsAttr
  val commitEditor: EditorEntity by commitEditorAttr

  companion object : EntityType<GitChangesTabEntity>(GitChangesTabEntity::class, ::GitChangesTabEntity) {
    /**
     * A plain value rather than a reference, so it holds no link to a repository entity.
     */
    val selectedRepositoryAttr = optionalValue("selectedRepository", FileAddress.serializer())
    /**
     * Both references are marked CASCADE_DELETE; they belong to the tab.
     */
    val syncListsAttr = optionalRef<GitSyncListsEntity>("syncLists", RefFlags.CASCADE_DELETE)
    val commitEditorAttr = requiredRef<EditorEntity>("commitEditor", RefFlags.CASCADE_DELETE)
  }
}

/**
 * The commits of a repository's HEAD branch that its upstream lacks (outgoing) and the reverse (incoming).
 */
data class GitSyncListsEntity(override val eid: Int) : Entity {
  val repository: RepositoryEntity by repositoryAttr
  val outgoing: GitCommitListEntity? by outgoingAttr
  val incoming: GitCommitListEntity? by incomingAttr

  companion object : EntityType<GitSyncListsEntity>(GitSyncListsEntity::class, ::GitSyncListsEntity) {
    /**
     * CASCADE_DELETE_BY ties these lists to their repository entity.
     */
    val repositoryAttr = requiredRef<RepositoryEntity>("repository", RefFlags.CASCADE_DELETE_BY)
    val outgoingAttr = optionalRef<GitCommitListEntity>("outgoing", RefFlags.CASCADE_DELETE)
    val incomingAttr = optionalRef<GitCommitListEntity>("incoming", RefFlags.CASCADE_DELETE)
  }
}

/**
 * The one commit message, shared by every changes tab.
 */
data class GitCommitMessageEntity(override val eid: Int) : Entity {
  val content: DocumentEntity by contentAttr

  companion object : EntityType<GitCommitMessageEntity>(GitCommitMessageEntity::class, ::GitCommitMessageEntity) {
    val contentAttr = requiredRef<DocumentEntity>("content")
  }
}

/**
 * Opens a changes tab for the location; a repository location is bound once the repository exists.
 */
internal suspend fun ViewTypeBuilder<GitChangesTabLocation>.openGitChangesTab(
  location: GitChangesTabLocation,
  fullTabName: String,
  pluginScope: PluginScope,
): View<GitChangesTabLocation> {
  // The tab is created at once with no sync lists, so it shows Empty until the repository is
  // found.
  val tab = change { createEmptyGitChangesTab((location as? GitChangesTabLocation.Repository)?.worktree) }
  if (location is GitChangesTabLocation.Repository) {
    // waitRepository can suspend until a repository with that work tree appears; the view is
    // returned without waiting for it.
    pluginScope.saga(tab) {
      val repository = waitRepository(location.worktree)
      change { updateGitChangesTab(tab, repository) }
    }
  }
  return View(tab) { gitChangesTabView(tab, fullTabName, pluginScope, ViewHandle(gitChangesTabViewTypeId)) }
}

/**
 * The lower pane of the changes tab: the commits to push and to pull.
 */
@Composable
internal fun NoriaContext.treeView(pluginScope: PluginScope, tab: GitChangesTabEntity, syncLists: GitSyncListsEntity) =
  ChangesViewSyncLambda(syncLists, pluginScope, tab)(this)

/** Key of the split state of the changes tab. */
internal object ChangesViewSplitDurableInitKey

internal fun groupByDirectoryChange(settings: ChangesViewSettingsEntity): ChangeScope.() -> Unit = ToggleGroupByDirectory(settings)

internal fun amendChange(settings: ChangesViewSettingsEntity): ChangeScope.() -> Unit = ToggleAmend(settings)

/**
 * After a commit: the message is cleared and amend is off.
 */
internal fun ChangeScope.doCommitChange(settings: ChangesViewSettingsEntity, message: GitCommitMessageEntity) =
  ClearCommitMessageChange(settings, message)(this)
