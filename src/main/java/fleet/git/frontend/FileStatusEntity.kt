/*
 * Tracks the Git status of each file per repository and turns it into staging, reverting and
 * display decisions. Every status is held twice, once as Git last reported it and once as a
 * speculative value written locally, and the staged and unstaged getters pick whichever has the
 * newer index timestamp. Those two derived statuses feed the simple status, the checkbox state and
 * the change-list filters. Staging, unstaging and reverting build path lists from them and submit
 * one command per repository. Revert first resets the speculative values and records the request
 * id; toggleStatus calls updateStagedSpeculativeState before submitting.
 */
package fleet.git.frontend

import com.intellij.openapi.util.text.NaturalComparator
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.Indexed
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.common.document.AutoSaveState
import fleet.common.document.DocumentFileEntity
import fleet.common.document.isAutoSaveEnabled
import fleet.common.document.isDirty
import fleet.common.language.detectMediaType
import fleet.common.settings.querySettingsKey
import fleet.compose.theme.components.checkbox.CheckboxState
import fleet.frontend.VcsStatus
import fleet.frontend.editor.actions.saveDocument
import fleet.git.protocol.GitFileStatus
import fleet.kernel.change
import fleet.util.UID

/**
 * One entity per file address; the speculative and git pairs hold staged and unstaged statuses
 * from two sources, which the staged and unstaged getters below reconcile.
 */
internal interface FileStatusEntity : LegacyEntity {
  /**
   * Deleting the repository entity cascades to its file statuses, and changes looks entities up
   * through this attribute.
   */
  @CascadeDeleteBy var repo: RepositoryEntity
  /**
   * Unique, so at most one status entity exists for a given address.
   */
  @Unique var address: FileAddress
  /**
   * Previous path of a moved file; prepareFiles and revert dereference it with !! in their Moved
   * cases, so it must be set whenever those cases apply.
   */
  var oldAddress: FileAddress?
  @Indexed var pendingRequest: UID?
  var speculativeStaged: GitStatusWithTimestamp
  var speculativeUnstaged: GitStatusWithTimestamp
  /**
   * Statuses as last reported by Git; these win over the speculative pair unless the speculative
   * timestamp is strictly newer.
   */
  var gitStaged: GitStatusWithTimestamp
  var gitUnstaged: GitStatusWithTimestamp
}

/**
 * Returns every status entity pointing at this repository, including unchanged ones; filtering is
 * left to changes().
 */
internal val RepositoryEntity.changes: Set<FileStatusEntity>
  get() = lookup(FileStatusEntity::repo, this).toSet()

/**
 * Indicates if a request for the file is pending at the moment
 */
internal val FileStatusEntity.busy: Boolean
  get() = this.pendingRequest != null

/**
 * Ties go to Git: with a speculative indexMTime of 5 and a Git indexMTime of 5, the Git status is
 * returned; only a strictly greater speculative timestamp wins.
 */
private fun getStatus(speculative: GitStatusWithTimestamp, fromGit: GitStatusWithTimestamp): GitStatusWithTimestamp {
  return if (speculative.indexMTime > fromGit.indexMTime) speculative else fromGit
}

internal val FileStatusEntity.staged: GitStatusWithTimestamp
  get() = getStatus(this.speculativeStaged, this.gitStaged)

internal val FileStatusEntity.unstaged: GitStatusWithTimestamp
  get() = getStatus(this.speculativeUnstaged, this.gitUnstaged)

/**
 * Rejects Conflict as well as Unchanged, so conflicted files are left to conflictsFilter instead.
 */
internal val changedFilter: (FileStatusEntity) -> Boolean = { fileStatus ->
  val status = fileStatus.toSimpleStatus()
  status != GitFileStatus.Unchanged && status != GitFileStatus.Conflict
}

internal val conflictsFilter: (FileStatusEntity) -> Boolean = { fileStatus ->
  fileStatus.toSimpleStatus() == GitFileStatus.Conflict
}

/**
 * Orders addresses with a natural comparator, so digit runs compare by number and file2 sorts
 * before file10.
 */
internal val fileAddressComparator: Comparator<FileAddress> = FileAddress.comparator(NaturalComparator.INSTANCE)

/**
 * The two filters together accept every simple status except Unchanged, so the result is all
 * existing changed or conflicted files across repositories, sorted by address; the exists check
 * drops entities that are no longer present.
 */
internal fun changes(): List<FileStatusEntity> {
  return repositories().flatMap { repositoryEntity -> repositoryEntity.changes }
    .filter { fileStatus -> exists(fileStatus) }
    .filter { fileStatus -> changedFilter(fileStatus) || conflictsFilter(fileStatus) }
    .sortedWith { left, right -> fileAddressComparator.compare(left.address, right.address) }
}

/**
 * A null receiver and any status not listed below both map to Unchanged.
 */
internal fun GitFileStatus?.toVcsStatus(): VcsStatus {
  return when (this) {
    GitFileStatus.Added -> VcsStatus.Added
    GitFileStatus.Modified -> VcsStatus.Modified
    GitFileStatus.Removed -> VcsStatus.Removed
    GitFileStatus.Conflict -> VcsStatus.Conflict
    // Moved has no VcsStatus of its own and is shown as Modified.
    GitFileStatus.Moved -> VcsStatus.Modified
    else -> VcsStatus.Unchanged
  }
}

/**
 * Collapses staged and unstaged statuses into a single status, by precedence.
 */
internal fun FileStatusEntity.toSimpleStatus(): GitFileStatus {
  val staged = this.staged.status
  val unstaged = this.unstaged.status
  // Checks run top to bottom, so the higher status on either side wins: staged Modified with
  // unstaged Added yields Added. Conflict is returned only when neither side is Moved, Added,
  // Modified or Removed.
  return when {
    staged == GitFileStatus.Moved || unstaged == GitFileStatus.Moved -> GitFileStatus.Moved
    staged == GitFileStatus.Added || unstaged == GitFileStatus.Added -> GitFileStatus.Added
    staged == GitFileStatus.Modified || unstaged == GitFileStatus.Modified -> GitFileStatus.Modified
    staged == GitFileStatus.Removed || unstaged == GitFileStatus.Removed -> GitFileStatus.Removed
    staged == GitFileStatus.Conflict || unstaged == GitFileStatus.Conflict -> GitFileStatus.Conflict
    else -> GitFileStatus.Unchanged
  }
}

/**
 * Staged Modified with unstaged Modified gives Partial. The unstaged check runs first, so a file
 * that is unchanged on both sides reads as Checked, and a staged conflict reads as Unchecked.
 */
internal fun FileStatusEntity.toCheckboxState(): CheckboxState {
  val unstaged = this.unstaged.status
  val staged = this.staged.status
  if (unstaged == GitFileStatus.Unchanged) {
    return CheckboxState.Checked
  }
  if (staged == GitFileStatus.Unchanged) {
    return CheckboxState.Unchecked
  }
  if (staged == GitFileStatus.Conflict) {
    return CheckboxState.Unchecked
  }
  return CheckboxState.Partial
}

/**
 * Stages or unstages the given files depending on [stage]
 *
 * @param forceSave save dirty documents before staging regardless of the auto-save settings
 */
internal suspend fun toggleStatus(files: List<FileStatusEntity>, stage: Boolean, forceSave: Boolean = false) {
  // Moved files also carry their old path
  fun prepareFiles(filesToPrepare: List<FileStatusEntity>, predicate: (FileStatusEntity) -> Boolean): List<ProtocolPath> {
    // Only files passing the predicate contribute paths. A move that sits entirely on one side
    // adds both the new and the old path, while a move paired with another status on the other
    // side sends only the new path.
    return filesToPrepare.filter(predicate).flatMap { fileStatus ->
      if ((fileStatus.unstaged.status == GitFileStatus.Unchanged && fileStatus.staged.status == GitFileStatus.Moved) ||
          fileStatus.unstaged.status == GitFileStatus.Moved && fileStatus.staged.status == GitFileStatus.Unchanged) {
        listOf(fileStatus.address.path, fileStatus.oldAddress!!.path)
      }
      else {
        listOf(fileStatus.address.path)
      }
    }
  }

  // Files are grouped by repository, so each repository gets its own request id and at most one
  // command.
  files.groupBy { it.repo }.forEach { group ->
    val repository: RepositoryEntity = group.key
    val files: List<FileStatusEntity> = group.value
    val requestId = UID.random()
    val command: GitCommand? =
      if (stage) {
        // Before staging, dirty documents for these files are saved: always when forceSave is set,
        // otherwise only if the document has auto-save off and the autoSaveOnStage setting for its
        // address and media type is not Off. Files without a document file entity or document are
        // skipped.
        files.mapNotNull { file ->
          lookupOne(DocumentFileEntity::fileAddress, file.address)
        }.mapNotNull { documentFile ->
          val fileAddress = documentFile.fileAddress
          val mediaType = detectMediaType(fileAddress).firstOrNull()
          val doAutoSaveOnStage: Boolean = querySettingsKey(GitSettingsKeys.autoSaveOnStage, fileAddress, mediaType) != AutoSaveState.Off
          val document = documentFile.document
          if (document != null && documentFile.isDirty() && (forceSave || !document.isAutoSaveEnabled() && doAutoSaveOnStage)) document
          else null
        }.forEach {
          saveDocument(it)
        }
        // Only files with something unstaged are staged; if none remain, command is null and
        // nothing further happens for this repository.
        prepareFiles(files) { it.unstaged.status != GitFileStatus.Unchanged }.takeIf { it.isNotEmpty() }?.let {
          GitCommand.Stage(requestId, it)
        }
      }
      else {
        // Unstaging likewise keeps only files with a staged status other than Unchanged.
        prepareFiles(files) { it.staged.status != GitFileStatus.Unchanged }.takeIf(List<ProtocolPath>::isNotEmpty)?.let {
          GitCommand.Unstage(requestId, it)
        }
      }
    // The speculative update runs before submit, and only when a command exists, so a toggle with
    // nothing to do leaves entity state untouched.
    command?.let {
      updateStagedSpeculativeState(repository, files, stage, requestId)
      repository.submit(command)
    }
  }
}

internal suspend fun revert(repo: RepositoryEntity, files: List<FileStatusEntity>) {
  // Throws IllegalArgumentException if the repository is locked, so callers must check before
  // calling.
  require(!repo.locked)
  val requestId = UID.random()
  val added = mutableListOf<ProtocolPath>()
  val modified = mutableListOf<ProtocolPath>()
  val removed = mutableListOf<ProtocolPath>()

  for (file in files) {
    val staged = file.staged.status
    val unstaged = file.unstaged.status
    // The precedence here is Added, then Moved, then Removed, with everything else treated as
    // modified, which differs from toSimpleStatus: staged Added with unstaged Moved only puts the
    // new path into added. A move adds its new path to added and its old path to removed.
    when {
      staged == GitFileStatus.Added || unstaged == GitFileStatus.Added -> {
        added += file.address.path
      }
      staged == GitFileStatus.Moved || unstaged == GitFileStatus.Moved -> {
        added += file.address.path
        removed += file.oldAddress!!.path
      }
      staged == GitFileStatus.Removed || unstaged == GitFileStatus.Removed -> {
        removed += file.address.path
      }
      else -> {
        modified += file.address.path
      }
    }
  }

  // In one transaction, both speculative statuses are reset to Unchanged and each file is tagged
  // with the request id, which makes it busy, all before the command is sent.
  change {
    files.forEach {
      it.speculativeStaged = GitStatusWithTimestamp(GitFileStatus.Unchanged)
      it.speculativeUnstaged = GitStatusWithTimestamp(GitFileStatus.Unchanged)
      it.pendingRequest = requestId
    }
  }

  // The argument order is added, removed, modified.
  val command = GitCommand.Revert(requestId, added, removed, modified)
  repo.submit(command)
}

/**
 * Optimistic update of the speculative staged/unstaged state when toggling stage for a file.
 */
internal fun FileStatusEntity.toggleStatusOptimistic(stage: Boolean) {
  // Moves the current status across sides: staging copies the unstaged status into
  // speculativeStaged and clears speculativeUnstaged, and unstaging does the reverse. If that side
  // is already Unchanged, both fields are left as they are.
  if (stage && this.unstaged.status != GitFileStatus.Unchanged) {
    this.speculativeStaged = GitStatusWithTimestamp(this.unstaged.status)
    this.speculativeUnstaged = GitStatusWithTimestamp(GitFileStatus.Unchanged)
  }

  if (!stage && this.staged.status != GitFileStatus.Unchanged) {
    this.speculativeUnstaged = GitStatusWithTimestamp(this.staged.status)
    this.speculativeStaged = GitStatusWithTimestamp(GitFileStatus.Unchanged)
  }
}
