package fleet.git.frontend

import andel.text.LineEnding
import com.jetbrains.rhizomedb.CascadeDelete
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Indexed
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique
import com.jetbrains.rhizomedb.lookup
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.compose.theme.components.checkbox.CheckboxState
import fleet.diff.SideBySideDiffFragmentType
import fleet.diff.frontend.DiffEditorEntity
import fleet.diff.frontend.DocumentDiff
import fleet.git.protocol.GitFileStatus
import fleet.kernel.cascadeDelete
import fleet.kernel.change
import fleet.util.logging.KLoggers

/**
 * The diff of an open document against a base (HEAD, or HEAD~1 for amend) and against the index
 * where the index differs from the base. Computed by the document diff workers (GitDocumentDiff.kt).
 */
interface GitDocumentDiff : LegacyEntity {
  /**
   * Deleting the document deletes this diff.
   */
  @CascadeDeleteBy
  var document: DocumentEntity

  /** Owned; the whole diff goes when its base document (and so this) is deleted. */
  @CascadeDelete
  @CascadeDeleteBy
  var headDiff: DocumentDiff

  /** Document against the index; null while the index holds the base's text. */
  @CascadeDelete
  var stagedDiff: DocumentDiff?

  /** Per fragment of headDiff: UNCHANGED where the index still has the base's text. */
  var headStagedFragmentsDiff: List<SideBySideDiffFragmentType>

  /** Fragment states set by a hunk toggle until the next diff replaces them. */
  var speculativeFragmentsState: Map<Int, CheckboxState>

  /**
   * Owned markup, deleted with the diff.
   */
  @CascadeDelete
  var workingCopyMarkup: DiffEditorMarkup
}

/** A document against HEAD. */
interface GitDocumentHeadDiff : GitDocumentDiff

/** A document against HEAD~1, for the amend view. */
interface GitDocumentAmendDiff : GitDocumentDiff

/**
 * The index content of a file: the blob git has (gitDocument) and the text a stage request put
 * there before git confirmed it (speculativeDocument); the newer one counts.
 */
interface GitStagedDocumentContentEntity : LegacyEntity {
  /**
   * At most one index-content entity per file address.
   */
  @Unique
  var address: FileAddress

  /**
   * Deleted with its repository.
   */
  @CascadeDeleteBy
  var repository: RepositoryEntity

  /**
   * The loaded blob's document is owned and goes with this entity.
   */
  @CascadeDelete
  var gitDocument: DocumentEntity?
  var gitBlob: String?
  var gitDocumentIndexMTime: Long

  /**
   * The text of a pending stage request. Its index mtime is compared with gitDocumentIndexMTime to
   * pick the newer content.
   */
  @CascadeDelete
  var speculativeDocument: DocumentEntity?
  var speculativeDocumentIndexMTime: Long
}

/**
 * The two sides of one file's diff: the working copy editor and the base (head) editor with the
 * document diff between them. Loaded by the diff pair workers.
 */
interface DiffPair : LegacyEntity {
  /**
   * Indexed but not Unique: a head pair and an amend pair can share one address. createDiff looks
   * pairs up through this index.
   */
  @Indexed
  var address: FileAddress
  var status: GitFileStatus
  var isLoaded: Boolean

  /** False when a side could not be loaded. */
  var renderable: Boolean
  var workingCopyEditor: DiffEditorEntity?
  var headEditor: DiffEditorEntity?
  var headLineEnding: LineEnding?
  var diff: GitDocumentDiff?
}

/** A file against HEAD. */
interface HeadDiffPair : DiffPair

/** A file against HEAD~1. */
interface AmendDiffPair : DiffPair

/**
 * Makes sure a pair of type T exists for the file; the workers then load it. The pair is deleted
 * with any of [owners].
 */
suspend inline fun <reified T : DiffPair> createDiff(path: FileAddress, status: GitFileStatus, owners: List<Entity> = emptyList()): T =
  change {
    // Reuses the existing pair of type T for this address. A new one starts unloaded with no
    // editors or diff, for the workers to fill in.
    val pair = lookup(DiffPair::address, path).filterIsInstance<T>().firstOrNull() ?: new(T::class) {
      address = path
      this.status = status
      isLoaded = false
      renderable = false
      workingCopyEditor = null
      headEditor = null
      headLineEnding = null
      diff = null
    }
    // Written only when it differs, so an unchanged status causes no write.
    if (pair.status != status) pair.status = status
    // Each call can add owners; deleting any owner deletes the pair.
    owners.forEach { cascadeDelete(it, pair) }
    pair
  }

/**
 * Holds the logger of the document diff workers.
 */
object GitDocumentDiffWorker {
  val logger = KLoggers.logger()
}
