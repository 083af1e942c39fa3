/*
 * Detects which Git operation (merge, cherry-pick, revert or rebase) is paused in a repository by
 * probing marker files in its git directory and resolving the commits they name.
 * parseInProgressOperation probes each marker in a fixed order and passes existing ones to
 * createOperationByPath, which dispatches on the path's segments relative to the git directory.
 * Any unreadable file or unknown hash yields null and is logged.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.api.RpcResult
import fleet.api.exists
import fleet.api.readFile
import fleet.common.FsService
import fleet.git.common.withGit
import fleet.git.protocol.VcsCommit

private suspend fun createOperationByPath(
  fsService: FsService,
  repository: RepositoryEntity,
  path: ProtocolPath
): InProgressOperation? {
  val relativePath = path.relativeSegmentsTo(repository.dotGitPath.path)
  // An empty segment list must return early, since first() and last() below would throw on it.
  if (relativePath.isEmpty()) return null
  return when {
    relativePath.last() == "MERGE_HEAD" -> {
      parseCommitFromFile(fsService, repository.worktree, path)?.let { commit ->
        InProgressOperation.Merge(commit)
      }
    }
    // Any path inside a rebase directory matches, and the given path itself is not read:
    // parseRebase reads fixed files in that directory, taking the rebased commit from
    // original-commit or stopped-sha.
    relativePath.first() == "rebase-apply" -> {
      parseRebase(fsService, repository, "rebase-apply", "original-commit")
    }
    relativePath.first() == "rebase-merge" -> {
      parseRebase(fsService, repository, "rebase-merge", "stopped-sha")
    }
    relativePath.last() == "CHERRY_PICK_HEAD" -> {
      parseCommitFromFile(fsService, repository.worktree, path)?.let { commit ->
        InProgressOperation.CherryPick(commit)
      }
    }
    relativePath.last() == "REVERT_HEAD" -> {
      parseCommitFromFile(fsService, repository.worktree, path)?.let { commit ->
        InProgressOperation.Revert(commit)
      }
    }
    else -> {
      null
    }
  }
}

suspend fun parseInProgressOperation(
  fsService: FsService,
  repository: RepositoryEntity
): InProgressOperation? {
  /*
   * If more than one operation-indicating file exists, the first one in this order that parses successfully is returned.
   */
  val relativesToCheck = setOf("CHERRY_PICK_HEAD", "REVERT_HEAD", "MERGE_HEAD", "rebase-apply", "rebase-merge")
  // setOf keeps insertion order, so CHERRY_PICK_HEAD is tried first and rebase-merge last.
  for (relative in relativesToCheck) {
    val address = dotGitFile(repository.worktree, relative)
    if (fsService.exists(address.path)) {
      val operation = createOperationByPath(fsService, repository, address.path)
      if (operation != null) return operation
      // An existing but unparseable marker is logged, and the loop goes on to the next marker
      // instead of giving up.
      GitInProgressOperations.logger.error { "Failed to parse existing inprogress operation from $address" }
    }
  }
  return null
}

private suspend fun parseRebase(
  fsService: FsService,
  repository: RepositoryEntity,
  rebaseDir: String,
  commitFileName: String,
): InProgressOperation.Rebase? {
  // commit being rebased
  val commitFile = dotGitFile(repository.worktree, rebaseDir, commitFileName)
  // The rebased commit and the onto commit are both required; if either fails to resolve, no
  // Rebase is reported.
  val commitHash = parseCommitFromFile(fsService, repository.worktree, commitFile.path) ?: return null

  // commit the current branch is rebased onto
  val ontoCommitFile = dotGitFile(repository.worktree, rebaseDir, "onto")
  val ontoCommitHash = parseCommitFromFile(fsService, repository.worktree, ontoCommitFile.path) ?: return null

  // name of the branch being rebased
  val headNameFile = dotGitFile(repository.worktree, rebaseDir, "head-name")
  // The branch name is optional: a failed read leaves headName null rather than aborting.
  val headName = fsService.readFile(headNameFile.path).getOrNull()?.decodeToString()?.trim()

  return InProgressOperation.Rebase(commitHash, ontoCommitHash, headName)
}

private fun isRebaseDir(dotGit: FileAddress, filePath: ProtocolPath): Boolean {
  val relativePath = filePath.relativeSegmentsTo(dotGit.path)
  return relativePath.isNotEmpty() &&
         relativePath.first() in setOf("rebase-apply", "rebase-merge")
}

/**
 * Matches the same markers, but HEAD files match by name alone, so a MERGE_HEAD in any directory
 * also counts.
 */
fun isInProgressOperationPath(dotGit: FileAddress, path: ProtocolPath): Boolean {
  // Decided by the path alone; whether the file exists is not checked.
  return isRebaseDir(dotGit, path) || path.name in setOf("CHERRY_PICK_HEAD", "REVERT_HEAD", "MERGE_HEAD")
}

private suspend fun parseCommitFromFile(fsService: FsService, worktree: FileAddress, commitFile: ProtocolPath): VcsCommit? {
  val res = fsService.readFile(commitFile)

  val hash = when(res) {
    is RpcResult.Failure -> {
      GitInProgressOperations.logger.error {
        "Failed to create inprogress operation: can't read $commitFile, ${res.error}"
      }
      return null
    }
    is RpcResult.Success -> {
      // Trimming drops surrounding whitespace such as a trailing newline before the hash is looked
      // up.
      res.value.decodeToString().trim()
    }
  }

  val commit = fsService.withGit { git ->
    git.revision(worktree, hash)
  }

  // A null revision is returned as is, which callers treat as no operation.
  if (commit == null) {
    GitInProgressOperations.logger.error { "Failed to create inprogress operation: $commitFile contains unknown hash $hash" }
  }

  return commit
}
