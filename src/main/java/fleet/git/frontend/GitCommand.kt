package fleet.git.frontend

import andel.text.Text
import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.git.protocol.VcsAuthor
import fleet.util.UID
import kotlinx.coroutines.CompletableDeferred

/**
 * A command for a repository's queue (RepositoryEntity.submit). The id ties the command to the
 * lock it holds and to the file statuses it marked as pending.
 */
sealed class GitCommand {
  /**
   * Locks and pending file statuses are looked up by this id, so each submitted command needs a
   * fresh UID.random().
   */
  abstract val id: UID

  /** `git add` of the paths; consecutive Stage commands run as one batch. */
  data class Stage(override val id: UID, val paths: List<ProtocolPath>) : GitCommand()

  /** Takes the paths out of the index, back to HEAD. */
  data class Unstage(override val id: UID, val paths: List<ProtocolPath>) : GitCommand()

  /** Stages the given text as the index content of one file. */
  data class StageFile(override val id: UID, val address: FileAddress, val text: Text) : GitCommand() {
    /**
     * This is the full path; the queue makes it relative to the work tree.
     */
    val path: ProtocolPath get() = address.path
  }

  /** Discards the changes of the files, in the index and in the work tree. */
  data class Revert(
    override val id: UID,
    val added: List<ProtocolPath>,
    val removed: List<ProtocolPath>,
    val modified: List<ProtocolPath>,
  ) : GitCommand()

  /** Commits the index; executionSucceeded completes when the command has run. */
  data class Commit(override val id: UID, val message: String, val user: VcsAuthor, val amend: Boolean) : GitCommand() {
    /**
     * The queue completes this after the batch. It is true only for exit code 0, and false also
     * when the command threw.
     */
    val executionSucceeded: CompletableDeferred<Boolean> = CompletableDeferred()
  }

  /** Continues the in-progress operation whose git command is cli. */
  data class Continue(override val id: UID, val cli: String, val needCommit: Boolean, val message: String) : GitCommand()

  /** Skips the current step of the in-progress operation whose git command is cli. */
  data class Skip(override val id: UID, val cli: String) : GitCommand()

  /** Abandons the in-progress operation whose git command is cli. */
  data class Abort(override val id: UID, val cli: String) : GitCommand()

  /**
   * upstream is the start point given by the new-branch panel; that is "HEAD" when no start was
   * chosen.
   */
  data class Checkout(override val id: UID, val branch: String, val upstream: String?) : GitCommand()

  data class Push(override val id: UID, val options: GitPushOptions) : GitCommand()

  data class Pull(override val id: UID, val user: VcsAuthor?, val pullOptions: GitPullOptions) : GitCommand()

  /** Pull, then push when pushOptions is not null. */
  data class Sync(
    override val id: UID,
    val user: VcsAuthor?,
    val pushOptions: GitPushOptions?,
    val pullOptions: GitPullOptions,
  ) : GitCommand()
}
