package fleet.git.protocol

import kotlinx.serialization.Serializable

/**
 * One state per side of a [ProtocolStatusEntry.Changed]: the index against HEAD, or the work tree
 * against the index.
 */
@Serializable
enum class GitFileStatus { Unchanged, Added, Modified, Removed, Moved, Conflict }

/** Blob ids of the three sides of a conflicted file (stages 2, 1 and 3 of the index). */
@Serializable
data class Conflict(val our: String, val base: String, val their: String)

/** One line of `git status`; paths are relative to the work tree, '/'-separated. */
@Serializable
sealed class ProtocolStatusEntry {
  abstract val path: String

  /** [staged]: index against HEAD, [unstaged]: work tree against index. [oldPath] is set for a move. */
  @Serializable
  data class Changed(
    override val path: String,
    val staged: GitFileStatus,
    val unstaged: GitFileStatus,
    val oldPath: String? = null,
  ) : ProtocolStatusEntry()

  /**
   * A conflicted path carries blob ids instead of two states. Inside this class `Conflict` names
   * the nested class, so the top-level type needs its full name.
   */
  @Serializable
  data class Conflict(override val path: String, val conflict: fleet.git.protocol.Conflict) : ProtocolStatusEntry()
}

/** How long one status run took. */
@Serializable
data class Stats(val durationMs: Long)

/** One `git status` result of a work tree, with the index file's modification time. */
@Serializable
data class ProtocolStatus(val entries: List<ProtocolStatusEntry>, val indexMTime: Long, val stats: Stats)
