package fleet.git.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique
import fleet.api.BackendProgress
import fleet.api.BackendProgressId
import fleet.git.common.GitOutput
import fleet.util.UID
import kotlinx.collections.immutable.PersistentSet
import kotlinx.coroutines.channels.Channel

/**
 * The command queue of one repository: the queued commands, the ids of the commands that lock the
 * repository until they ran, and the progress of the git process that runs now.
 */
interface RepositoryCommandsExecutor : LegacyEntity {
  /**
   * At most one executor per repository, and deleting the repository deletes its executor.
   */
  @Unique
  @CascadeDeleteBy
  var repository: RepositoryEntity
  /**
   * Ids of the commands that hold the repository until they have run.
   */
  var locks: PersistentSet<UID>
  /**
   * Commands run in the order they are sent.
   */
  var commands: Channel<GitCommand>
  var progress: List<BackendProgress>

  /**
   * Runs a git process body; each output line it reports becomes the text of the progress.
   */
  suspend fun execGit(progressId: BackendProgressId, body: suspend (suspend (String) -> Unit) -> GitOutput): GitOutput =
    body { line -> updateProgress(this, progressId) { UpdateProgressLine(line, progressFraction(line)).invoke(it) } }
}

/** execGit of the executor, for callers that pass it as the first argument. */
suspend fun execGit(executor: RepositoryCommandsExecutor, progressId: BackendProgressId, body: suspend (suspend (String) -> Unit) -> GitOutput): GitOutput =
  executor.execGit(progressId, body)
