/*
 * Keeps HEAD content current for documents open in editors, watches each repository's HEAD, and
 * resolves HEAD into a GitHead and its entity. For each open document, updateDocumentHeadContent
 * works out the repository and head revision, then either refreshes HEAD content through git or
 * deletes the stale VcsContentEntity in a change. resolveHead runs rev-parse and falls back to
 * reading the HEAD file when rev-parse exits with 1. createHeadEntity stores the result as a
 * branch or as a commit entity.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.api.RpcResult
import fleet.api.exitCode
import fleet.api.readFile
import fleet.common.document.DocumentEntity
import fleet.common.document.DocumentFileEntity
import fleet.common.document.documentFileEntity
import fleet.common.document.editors
import fleet.common.fs.fsService
import fleet.git.common.throwGitCommandException
import fleet.git.common.withGit
import fleet.git.protocol.GitRef
import fleet.git.protocol.Oid
import fleet.kernel.change
import fleet.kernel.launchOnEachEntity
import fleet.kernel.rete.each
import fleet.kernel.rete.filter
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.map
import fleet.kernel.waitForNotNull
import fleet.rpc.client.durable

val DocumentEntity.vcsHead: VcsContentEntity?
  get() = lookupOne(VcsContentEntity::document, this)

suspend fun updateDocumentHeadContent() {
  data class DocumentContentFromHeadData(
    val repository: RepositoryEntity?,
    val headRevision: Oid?,
    val document: DocumentEntity,
    val documentFile: DocumentFileEntity?,
    val fileAddress: FileAddress?,
  )

  // Only documents with at least one editor are tracked; the body is launched for each tuple the
  // map derives from the document's file, repository and head revision.
  DocumentEntity.each().filter { it.editors.isNotEmpty() }.map { document ->
      val documentFile = document.documentFileEntity
      val fileAddress = documentFile?.fileAddress
      val repository = fileAddress?.let { getRepository(it) }
      DocumentContentFromHeadData(repository, repository?.headRevision, document, documentFile, fileAddress)
    }
    .launchOnEach { (repository, headRevision, document, documentFile, fileAddress) ->
      if (repository != null && headRevision != null && documentFile != null && fileAddress != null) {
        withGitRetrying(repository) {
          updateHeadContent(this, repository, fileAddress, headRevision, document, documentFile)
        }
      }
      else {
        document.vcsHead?.let {
          // The trace is logged only while the document still has a file entity, but the deletion
          // happens either way.
          if (document.documentFileEntity != null) {
            GitHeadWatcher.logger.trace { "Deleting HEAD content for $fileAddress" }
          }
          change { VcsContentDeleter(it)(this) }
        }
      }
    }
}

suspend fun watchRepositoryHeads() = launchOnEachEntity<RepositoryEntity, Unit> { repository ->
  durable { watchRepositoryHeadsBody(repository) }
  // Logged once the durable body returns.
  GitHeadWatcher.logger.info { "Stop watching HEAD for ${repository.worktree}" }
}

suspend fun resolveHead(worktree: FileAddress): GitHead? = withGit(worktree) {
  val rev = exec("rev-parse", listOf("--verify", "-q", "--symbolic-full-name", "HEAD"), worktree)

  val ec = rev.exitStatus.exitCode
  // A null or non-zero exit code that is not 1 is handed to throwIfNonZero; exit code 1 falls back
  // to reading the HEAD file.
  if (ec == null || ec != 0) {
    if (ec == 1) {
      // HEAD can't be resolved by rev-parse, read the HEAD file directly
      return@withGit parseHeadFile(worktree)
    }
    rev.throwIfNonZero()
  }

  val commit = revision(worktree, "HEAD")
  if (commit == null) throwGitCommandException("show", "HEAD for $worktree is resolved to null")
  require(commit != null)

  val commitRef = GitRef.Commit(commit.oid, commit.short)
  val output = rev.stdout.trim()
  // With --symbolic-full-name, a detached HEAD prints "HEAD" and becomes a plain commit ref;
  // output such as "refs/heads/main" becomes a symbolic ref wrapping that commit.
  val ref = if (output == "HEAD")
    commitRef
  else
    GitRef.Symbolic(output, commitRef)

  GitHead(ref, commit.meta)
}

fun ChangeScope.createHeadEntity(repository: RepositoryEntity, head: GitHead): GitRefEntity = when (val ref = head.ref) {
  is GitRef.Symbolic -> {
    val branchEntity = loadBranch(repository, ref.name) ?: upsertBranch(repository, ref.name, ref.commit, true)

    ref.commit?.let {
      // Meta is copied only when the branch's stored commit matches the resolved oid, so a
      // different commit's meta is never overwritten.
      if (branchEntity.commit?.id == it.oid) {
        // take the meta of the resolved HEAD commit
        branchEntity.commit!!.meta = head.info
      }
    }

    branchEntity
  }
  is GitRef.Commit -> {
    upsertCommit(repository, ref.oid, ref.short, meta = head.info)
  }
  else -> error("unexpected ref: $ref")
}

private suspend fun parseHeadFile(worktree: FileAddress): GitHead? {
  val gitHeadPath = headFullPath(worktree)

  // Suspends until a file-system service exists for the worktree.
  val fsService = waitForNotNull { fsService(worktree) }
  return when (val res = fsService.readFile(gitHeadPath.path)) {
    is RpcResult.Success -> {
      val fileContent = res.getOrNull()!!.decodeToString()
      // Only the "ref: " form is accepted: "ref: refs/heads/main\n" yields
      // Symbolic("refs/heads/main", null) with no commit and no meta.
      val head = if (fileContent.startsWith("ref: ")) {
        GitHead(GitRef.Symbolic(fileContent.removePrefix("ref: ").trim(), null), null)
      }
      else {
        GitHeadWatcher.logger.warn { "Failed to parse HEAD file at $gitHeadPath: unexpected content '$fileContent'" }
        null
      }

      head
    }
    is RpcResult.Failure -> {
      GitHeadWatcher.logger.warn { "Failed to parse HEAD file at $gitHeadPath: ${res.error}" }
      null
    }
  }
}
