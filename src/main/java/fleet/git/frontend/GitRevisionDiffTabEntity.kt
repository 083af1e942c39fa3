/*
 * Opens a tab that lists the files a git target changes and shows their side-by-side diffs.
 * Navigation sends a serialisable GitRevisionDiffTabLocation, and the registered view type turns
 * it into a tab: it waits for the repository, loads the commit, creates the tab entity, and loads
 * the change list. It then loads editor pairs for expanded files whose contents are still missing.
 * One GitRevisionChanges entity per repository, directory and target is shared through
 * findChanges, and later callers wait on its loaded flag. Git output becomes left and right diff
 * editor entities inside change transactions, with an ijDiff of their texts when both sides exist.
 */
package fleet.git.frontend

import andel.editor.CaretPosition
import andel.text.Text
import androidx.compose.foundation.layout.Box
import com.jetbrains.rhizomedb.CascadeDelete
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.lookup
import fleet.api.FileAddress
import fleet.diff.SideBySideDiff
import fleet.diff.frontend.Delta
import fleet.diff.frontend.ExpandedMap
import fleet.diff.frontend.createDiffEditorEntity
import fleet.diff.frontend.id
import fleet.diff.frontend.loadWorkingCopyEditor
import fleet.diff.frontend.path
import fleet.diff.ijDiff
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.View
import fleet.frontend.navigation.ViewTypeBuilder
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.viewType
import fleet.git.common.GitBinary
import fleet.git.common.GitDiffEntry
import fleet.git.protocol.GitFileStatus
import fleet.git.protocol.Oid
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.waitFor
import fleet.kernel.waitForNotNull
import fleet.kernel.withEntities
import kotlinx.serialization.Serializable
import noria.state

/**
 * Tab state stored as a database entity: repository, directory and target together select the
 * shared GitRevisionChanges through findChanges, and expandedMap decides which files get diff
 * pairs loaded.
 */
public interface GitRevisionDiffTabEntity : LegacyEntity {
  @CascadeDeleteBy
  public var repository: RepositoryEntity

  public var directory: FileAddress

  public var target: GitDiffTarget

  public var commit: GitCommitEntity?

  @CascadeDelete
  public var expandedMap: ExpandedMap
}

/**
 * The same key is used by registerGitCommitTabViewType and by navigate in showCommitTab, so the
 * two must stay equal for navigation to reach this view type.
 */
const val gitRevisionDiffTabViewType: String = "gitRevisionDiff"

/**
 * Where a commit tab points: the changes of [target] in [worktree], with the files to expand.
 */
@Serializable
data class GitRevisionDiffTabLocation(
  val title: String,
  val tooltip: String?,
  val displayName: String?,
  val worktree: FileAddress,
  val target: GitDiffTarget,
  val expand: Expand,
)

/**
 * A commit's changes are keyed by the repository worktree and a Commit target built from the
 * commit id.
 */
fun RepositoryEntity.findChanges(commit: GitCommitEntity) : GitRevisionChanges? {
  return findChanges(worktree, GitDiffTarget.Commit(commit.id))
}

/**
 * Scans every changes entity that points at this repository and returns the first one matching
 * both directory and target, or null if there is none.
 */
fun RepositoryEntity.findChanges(directory: FileAddress, target: GitDiffTarget) : GitRevisionChanges? =
  lookup(GitRevisionChanges::repository, this).firstOrNull { it.directory == directory && it.target == target }

/**
 * Yields an empty list while no changes entity exists for the tab's directory and target.
 */
val GitRevisionDiffTabEntity.changes: List<Delta>
  get() = this.repository.findChanges(directory, target)?.changes.orEmpty()

suspend fun showCommitTab(
  commit: GitCommitEntity,
  itemToExpand: FileAddress?,
  showOpts: ShowOpts,
) {
  // A null itemToExpand gives an empty list rather than a list holding null.
  val itemsToExpand = listOfNotNull(itemToExpand)

  // displayName joins the short id and the author name with a space; if both are null the list is
  // empty, takeIf turns it into null, and the header falls back to title.
  navigate(gitRevisionDiffTabViewType,
           GitRevisionDiffTabLocation(commit.short,
                                     null,
                                     listOfNotNull(commit.short, commit.meta?.author?.name)
                                       .takeIf { it.isNotEmpty() }
                                       ?.joinToString(separator = " "),
                                     worktree = commit.repository.worktree,
                                     target = GitDiffTarget.Commit(commit.id),
                                     expand = Expand.Items(itemsToExpand)),
           showOpts)
}


/**
 * The location serializer is registered with the view type so GitRevisionDiffTabLocation values
 * can be written and read back when a tab is opened.
 */
fun ContributionScope.registerGitCommitTabViewType(pluginScope: PluginScope) {
  viewType(gitRevisionDiffTabViewType, GitRevisionDiffTabLocation.serializer()) {
    Open(openCommitTabLambda(pluginScope, this))
  }
}

/**
 * Opens a commit tab: waits for the repository, loads the commit and its changes, then shows
 * them file by file.
 */
internal fun openCommitTabLambda(
  pluginScope: PluginScope,
  viewType: ViewTypeBuilder<GitRevisionDiffTabLocation>,
): suspend (GitRevisionDiffTabLocation) -> View<GitRevisionDiffTabLocation> = { location ->
  val repository = waitRepository(location.worktree)
  val oid = (location.target as GitDiffTarget.Commit).oid
  val commit = checkNotNull(loadCommit(repository, oid)) { "Unknown revision $oid in ${location.worktree}" }
  val tab = createCommitTab(repository, location.worktree, location.expand, location.target, commit)
  val changes = loadDiffTabContent(pluginScope, tab, emptyMap())
  viewType.View(tab) {
    // Without a displayName or tooltip the header uses title, which showCommitTab sets to the
    // commit's short id.
    header {
      displayName = location.displayName ?: location.title
      tooltipText = location.tooltip ?: location.title
    }
    currentLocation { location }
    Renderer {
      // The blameable editor cell starts as null and is handed to the box content, so the content
      // can share it.
      val blameableEditorCell = state<GitBlameableEditor?> { null }
      Box(content = GitCommitTabBoxContent(blameableEditorCell, changes, tab, pluginScope))
    }
  }
}

/**
 * Suspends until getRepository returns a non-null repository for the directory.
 */
suspend fun waitRepository(directory: FileAddress): RepositoryEntity = waitForNotNull { getRepository(directory) }

private suspend fun loadCommit(repository: RepositoryEntity, id: Oid): GitCommitEntity? {
  val existing = repository.findCommit(id)
  // A cached commit is reused only once its parents are loaded; otherwise it is read from git and
  // upserted, so callers relying on commit.previous see parent data.
  return if (existing != null && existing.parentsLoaded) {
    existing
  } else {
    withGitOrNotification(repository, "open commit") { git ->
      val commit = git.revision(repository, id)
      if (commit != null) {
        // The upsert's result becomes the returned entity; a revision that git does not know
        // yields null.
        change(CommitUpsert(commit, repository))
      }
      else {
        null
      }
    }
  }
}

private suspend fun createCommitTab(
  repository: RepositoryEntity,
  directory: FileAddress,
  expand: Expand,
  target: GitDiffTarget,
  commit: GitCommitEntity,
): GitRevisionDiffTabEntity = change {
  // The CommitTabChange builder is applied to the transaction receiver, so the tab entity is
  // created inside this one change.
  CommitTabChange(repository, target, expand, directory, commit)(this)
}

internal suspend fun loadDiffTabContent(
  pluginScope: PluginScope,
  tab: GitRevisionDiffTabEntity,
  carets: Map<FileAddress, Pair<List<CaretPosition>, List<CaretPosition>>>,
): GitRevisionChanges = withEntities(tab, tab.repository) {
  // Either loads the change list or waits for another caller to finish loading the same
  // repository, directory and target.
  val commitChanges = loadRevisionChangesChanges(pluginScope,tab.repository,tab.directory,tab.target)
  // Only files that are expanded and have no entry in contents get a diff pair loaded, so paths
  // already loaded are skipped.
  commitChanges.changes.filter {
    it as GitCommitDelta
    tab.expandedMap.isExpanded(it.path) && !commitChanges.contents.containsKey(it.path)
  }.forEach {
    it as GitCommitDelta
    // Carets are looked up by path; a path missing from the map gets empty caret lists on both
    // sides.
    val (leftCarets, rightCarets) = carets[it.path] ?: Pair(emptyList(), emptyList())
    loadDiffPair(pluginScope, tab.repository, it, leftCarets, rightCarets)
  }
  // Returns the shared changes entity, not the diff pairs, which are recorded by DiffPairChange.
  commitChanges
}


// Reuses an existing changes entity; only the caller that created it loads the content, others wait until it is loaded.
suspend fun loadRevisionChangesChanges(
  pluginScope: PluginScope,
  repository: RepositoryEntity,
  directory: FileAddress,
  target: GitDiffTarget,
): GitRevisionChanges {
  // The lookup and the creation happen in one change block; the Boolean in the pair is true only
  // when this call created the entity.
  val changes = change {
    val existing = repository.findChanges(directory, target)
    if (existing != null) existing to false else new(GitRevisionChanges::class) { ChangesInit(repository, directory, target)(this) } to true
  }
  // Only the creating call runs loadChangesAction under withGit; every other call suspends in
  // waitFor until loaded becomes true.
  if(changes.second) {
    withEntities(repository) {
      withGit(repository, "load changes for $target", loadChangesAction(target, repository, directory, pluginScope, changes.first))
    }
  }
  else
    waitFor { changes.first.loaded }
  return changes.first
}

/**
 * Picks the two revisions by target kind: for a Commit, the commit's previous revision against its
 * id; for a Range, from against to; for a WorkingCopy, the given commit or HEAD against the file
 * on disk. It then builds both editors and records them with their diff.
 */
suspend fun loadDiffPair(
  pluginScope: PluginScope,
  repository: RepositoryEntity,
  delta: GitCommitDelta,
  leftCarets: List<CaretPosition> = emptyList(),
  rightCarets: List<CaretPosition> = emptyList(),
): Triple<DiffEditorWithRevision?, DiffEditorWithRevision?, SideBySideDiff?>? =
  withGit(repository, "load commit diff for ${delta.path}") { git ->

    val (oldEditor, newEditor) = when(val leftTarget = delta.target) {
      is GitDiffTarget.Commit -> {
        // An unknown commit makes both sides null, so no diff is computed for this delta.
        val commit = loadCommit(repository, leftTarget.oid)
        if (commit != null) {
          loadLeftEditor(pluginScope, git, repository, commit.previous, delta, leftCarets) to
            loadRightEditor(pluginScope, git, repository, commit.id, delta, rightCarets)
        }
        else {
          null to null
        }
      }
      is GitDiffTarget.Range -> loadLeftEditor(pluginScope, git, repository, leftTarget.from, delta, leftCarets) to
        loadRightEditor(pluginScope, git, repository, leftTarget.to, delta, rightCarets)
      is GitDiffTarget.WorkingCopy -> {
        // With no newPath, such as for a removed file, the working-copy side stays null.
        val newPath = delta.newPath
        // No commit compares with HEAD.
        loadLeftEditor(pluginScope, git, repository, leftTarget.commit ?: Oid("HEAD"), delta, leftCarets) to
          if(newPath != null) {
            // The file on disk is stored through RightEditorChange and wrapped with a null
            // revision, since it belongs to no commit.
            loadWorkingCopyEditor(newPath)?.let {
              change { RightEditorChange(delta, it)(this) }
            }?.let {
              DiffEditorWithRevision(it, null)
            }
          }
          else {
            null
          }
      }
    }

    // The diff is computed only when both sides exist; for an added or removed file one side is
    // null and diff stays null.
    val diff = if (oldEditor != null && newEditor != null) {
      ijDiff(oldEditor.document.text, newEditor.document.text)
    } else null

    // The editors and diff are stored in one change, and its result is returned from withGit.
    return@withGit change {
      DiffPairChange(oldEditor, newEditor, diff, delta)(this)
    }
  }

private suspend fun loadLeftEditor(
  pluginScope: PluginScope,
  git: GitBinary,
  repository: RepositoryEntity,
  revision : Oid?,
  delta: GitCommitDelta,
  carets: List<CaretPosition>,
): DiffEditorWithRevision? {
  // Only Removed, Modified and Moved files have an old side; for any other status the left editor
  // is null.
  val oldPath = when {
    delta.status == GitFileStatus.Removed
    || delta.status == GitFileStatus.Modified
    || delta.status == GitFileStatus.Moved -> delta.oldPath
    else -> null
  }
  return if(oldPath != null) {
    // A file with an old side needs a revision to read it from; a null revision here throws
    // IllegalStateException with the status in the message.
    checkNotNull(revision)  {
      "no old revision, but delta mentions $oldPath as ${delta.status}"
    }
    // When git.show returns null, no editor is created and the left side is null.
    val content = git.show(repository, oldPath, revision)
    if (content != null) {
      val leftEditorEntity = change {
        // Editor ids are built from the delta id, as in "delta-<id>/left-editor", so each side of
        // a delta gets its own id.
        createDiffEditorEntity(pluginScope, delta.parentChanges, "delta-${delta.id}/left-editor", oldPath, Text.makeText(content), carets = carets)
      }
      leftEditorEntity?.let { DiffEditorWithRevision(it, revision) }
    } else null
  } else null
}

private suspend fun loadRightEditor(
  pluginScope: PluginScope,
  git: GitBinary,
  repository: RepositoryEntity,
  revision: Oid,
  delta: GitCommitDelta,
  carets: List<CaretPosition>,
) : DiffEditorWithRevision? {
  // Only Modified, Moved and Added files have a new side; a Removed file gets no right editor.
  val newPath = when {
    delta.status == GitFileStatus.Modified
    || delta.status == GitFileStatus.Moved
    || delta.status == GitFileStatus.Added -> delta.newPath
    else -> null
  }
  return if(newPath != null) {
    val content = git.show(repository, newPath, revision)

    if (content != null) {
      val rightEditorEntity = change {
        createDiffEditorEntity(pluginScope,
                               delta.parentChanges,
                               "delta-${delta.id}/right-editor",
                               newPath,
                               Text.makeText(content),
                               carets = carets) }
      // The revision travels with the editor, so callers can tell which commit the text came from.
      rightEditorEntity?.let { DiffEditorWithRevision(rightEditorEntity, revision) }
    }
    else null
  }
  else null
}

/**
 * Lists the files that [target] changes under [directory] and stores them in [changes] as commit
 * deltas.
 */
internal fun loadChangesAction(
  target: GitDiffTarget,
  repository: RepositoryEntity,
  directory: FileAddress,
  pluginScope: PluginScope,
  changes: GitRevisionChanges,
): suspend (GitBinary) -> Unit = { git ->
  val entries = when (target) {
    // a commit is compared with its first parent (a root commit with the empty tree)
    is GitDiffTarget.Commit -> git.diffCommits(repository, git.revision(repository, target.oid)?.parents?.firstOrNull(), target.oid)
    is GitDiffTarget.Range -> git.diffCommits(repository, target.from, target.to)
    is GitDiffTarget.WorkingCopy -> git.diffWorkingTree(repository, target.commit)
  }
  val deltas = entries.filter { it.isUnder(directory) }.map {
    // Entries outside directory were dropped by the filter; each remaining entry keeps its old
    // path, new path and status, and is tied to the same changes entity and target.
    GitCommitDelta(pluginScope, repository, changes, GitDiffDelta(oldPath = it.oldPath, newPath = it.newPath, status = it.status), target)
  }
  change(ChangesLoaded(changes, deltas))
}

/**
 * Uses newPath and falls back to oldPath; an entry with neither path is treated as not under the
 * directory.
 */
private fun GitDiffEntry.isUnder(directory: FileAddress): Boolean {
  val address = newPath ?: oldPath ?: return false
  // An entry counts when its path equals the directory or when relativeSegmentsTo returns a
  // non-empty list for it.
  return address == directory || address.path.relativeSegmentsTo(directory.path).isNotEmpty()
}
