package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.api.child
import fleet.api.parent
import fleet.common.document.DocumentEntity
import fleet.common.document.documentFileEntity
import fleet.git.common.GitHostService
import fleet.git.common.GitRemote
import fleet.git.common.SharedRepositoryEntity
import fleet.git.common.findGitHostService
import fleet.git.protocol.Oid
import fleet.git.protocol.VcsAuthor

/**
 * A git repository of the workspace, one per work tree. Created by watchGit from a discovered
 * SharedRepositoryEntity; HEAD and the in-progress operation follow the `.git` directory.
 */
interface RepositoryEntity : LegacyEntity {
  /**
   * At most one repository per work tree.
   */
  @Unique
  var worktree: FileAddress
  /**
   * Set to <worktree>/.git when the entity is created.
   */
  var dotGitPath: FileAddress
  var head: GitRefEntity
  var inProgressOperation: InProgressOperation?
  var remotes: List<GitRemote>
  /**
   * Null when the entity is created.
   */
  var gitUser: VcsAuthor?
  var authors: fleet.util.bifurcan.Set<VcsAuthor>
  /**
   * Set to true when the entity is created in ChangeScope.RepositoryEntity.
   */
  var belongsToAWorkspaceRoot: Boolean

  /**
   * Derived from worktree, not from dotGitPath. For worktree /w this is /w/.git/HEAD.
   */
  val headPath: FileAddress
    get() = headFullPath(worktree)

  /**
   * Null when head.commit() gives null.
   */
  val headRevision: Oid?
    get() = head.commit()?.id

  /**
   * True while a command submitted to this repository's queue has not finished.
   */
  val locked: Boolean
    get() = lookupOne(RepositoryCommandsExecutor::repository, this)?.locks?.isNotEmpty() == true

  /**
   * Locks the repository for the command and queues it; the queue runs commands in order.
   */
  suspend fun submit(command: GitCommand) {
    submitCommand(this, command, lock = true)
  }

  /**
   * The git service of the host that serves the work tree, or null while there is none.
   */
  fun hostApi(): GitHostService? =
    findGitHostService(worktree, "git_status_worker_cli")?.let { (service, _) -> service }

  companion object {
    fun all(): Set<RepositoryEntity> = repositories()
  }
}

/** The work tree, for callers that use the getter form. */
fun RepositoryEntity.getWorktree(): FileAddress = worktree

/**
 * Every repository entity in the database, as a set.
 */
fun repositories(): Set<RepositoryEntity> = byEntityType(RepositoryEntity::class).toSet()

/**
 * The repository whose work tree is the address or its nearest ancestor.
 */
fun getRepository(address: FileAddress?): RepositoryEntity? =
  generateSequence(address) { it.parent }.firstNotNullOfOrNull { it.findRepository() }

/**
 * A document without a file entity gives null, since generateSequence(null) is empty.
 */
fun DocumentEntity.getRepository(): RepositoryEntity? = getRepository(documentFileEntity?.fileAddress)

/**
 * The repository with exactly this work tree.
 */
fun FileAddress.findRepository(): RepositoryEntity? = lookupOne(RepositoryEntity::worktree, this)

/**
 * Segments are appended in order: dotGitFile(/w, "refs", "heads") is /w/.git/refs/heads, and with
 * no segments it is /w/.git.
 */
fun dotGitFile(worktree: FileAddress, vararg segments: String): FileAddress =
  segments.fold(worktree.child(".git")) { address, segment -> address.child(segment) }

fun headFullPath(worktree: FileAddress): FileAddress = dotGitFile(worktree, "HEAD")

/**
 * Creates the repository entity of a discovered repository, or moves the HEAD of the existing one.
 */
fun ChangeScope.RepositoryEntity(shared: SharedRepositoryEntity, head: GitHead): RepositoryEntity {
  val worktree = shared.worktree
  val gitHead = head
  // An existing repository keeps all its other attributes; only head is replaced.
  val existing = worktree.findRepository()
  if (existing != null) {
    existing.head = createHeadEntity(existing, gitHead)
    return existing
  }
  // Every non-null attribute gets a value here.
  return new(RepositoryEntity::class) {
    this.worktree = worktree
    dotGitPath = dotGitFile(worktree)
    inProgressOperation = null
    remotes = emptyList()
    gitUser = null
    authors = fleet.util.bifurcan.Set()
    belongsToAWorkspaceRoot = true
    // head is set last, after the other attributes, and this new entity is passed to
    // createHeadEntity.
    this.head = createHeadEntity(this, gitHead)
  }
}
