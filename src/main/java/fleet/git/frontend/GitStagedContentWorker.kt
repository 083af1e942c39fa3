package fleet.git.frontend

import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.common.document.DocumentFileEntity
import fleet.git.common.GitBinary
import fleet.git.protocol.GitFileStatus
import fleet.kernel.change
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.map

/**
 * Keeps the index content of the files that are staged and open in a document diff: their index
 * blobs are read again whenever git reports a new index, and a new or changed blob becomes the
 * file's staged document.
 */
internal suspend fun updateStagedContent() {
  // Each repository is paired with its staged files that are open in a document diff, keyed by
  // address with the index mtime, so a new index time gives a different pair.
  each<RepositoryEntity>().map { repository ->
    repository to repository.changes
      .filter { it.gitStaged.status != GitFileStatus.Unchanged && it.gitStaged.status != GitFileStatus.Removed }
      .filter { status -> lookupOne(DocumentFileEntity::fileAddress, status.address)?.document?.let { lookup(GitDocumentDiff::document, it).isNotEmpty() } == true }
      .associate { it.address to it.gitStaged.indexMTime }
  }.launchOnEach { (repository, stagedFiles) ->
    if (stagedFiles.isEmpty()) return@launchOnEach
    withGit(repository, "load staged content") { git ->
      val blobs = git.indexBlobs(repository, stagedFiles.keys)
      // Only addresses that already have a staged entity are listed; createOrUpdateStagedState
      // makes a new one for the others.
      val existing = blobs.keys.mapNotNull { address -> lookupOne(GitStagedDocumentContentEntity::address, address)?.let { address to it } }.toMap()
      val contents = git.loadOpenFileStagedContent(blobs, existing, repository)
      change {
        // The looked-up entities are checked with exists() again because they may have been
        // deleted before this change runs.
        contents.forEach { (address, content) ->
          createOrUpdateStagedState(existing[address]?.takeIf { it.exists() }, address, blobs.getValue(address), content,
                                    stagedFiles.getValue(address), repository)(this)
        }
      }
    }
  }
}

/** The index blob of each file (`git ls-files -s`); files not in the index or in conflict are left out. */
private suspend fun GitBinary.indexBlobs(repository: RepositoryEntity, files: Collection<FileAddress>): Map<FileAddress, String> {
  val paths = files.associateBy { GitBinary.relativePath(repository.worktree, it) }
  // Files outside the work tree have no relative path and are left out; "--" keeps paths from
  // being read as options.
  val output = exec("ls-files", listOf("-s", "-z", "--") + paths.keys.filterNotNull(), repository.worktree).throwIfNonZero()
  // With -z entries are NUL-separated, and the empty piece after the last separator is dropped.
  return output.stdout.split('\u0000').filter { it.isNotEmpty() }.mapNotNull { entry ->
    // "<mode> <blob> <stage>\t<path>"
    val (info, path) = entry.split('\t', limit = 2).takeIf { it.size == 2 } ?: return@mapNotNull null
    val fields = info.split(' ')
    // Only stage 0 is kept; a conflicted path is listed under stages 1 to 3 and so gets no blob.
    if (fields.getOrNull(2) != "0") return@mapNotNull null
    paths[path]?.let { it to fields[1] }
  }.toMap()
}
