package fleet.git.protocol

import kotlinx.serialization.Serializable
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/** A git object id (full or short hash, or any revision git accepts, like "HEAD~1"). */
@Serializable
data class Oid(val oid: String) {
  /**
   * Prints the bare hash, so an Oid can go straight into git arguments and messages.
   */
  override fun toString(): String = oid
}

/**
 * Equal only when name and email both match; VcsGraphQuery.matches compares authors this way.
 */
@Serializable
data class VcsAuthor(val name: String, val email: String)

/** Who made the commit object and when ([time] in seconds since the epoch, git's %ct). */
@Serializable
data class VcsCommitter(val name: String, val email: String, val time: Long) {
  /**
   * Shown in the system time zone.
   */
  val timestamp: ZonedDateTime get() = Instant.ofEpochSecond(time).atZone(ZoneId.systemDefault())
}

/** Message, author and committer of commit [id]; [authorTime] is in seconds since the epoch (git's %at). */
@Serializable
data class VcsCommitMeta(
  val subject: String,
  val body: String,
  val author: VcsAuthor,
  val authorTime: Long,
  val committer: VcsCommitter,
  val id: Oid,
) {
  /** Subject and body joined back into the full commit message. */
  val message: String get() = if (body.isBlank()) subject else "$subject\n\n$body"
}

/**
 * short is the abbreviated hash. parents is empty for a root commit and has two or more entries
 * for a merge.
 */
@Serializable
data class VcsCommit(val oid: Oid, val short: String, val parents: List<Oid>, val meta: VcsCommitMeta)

val VcsCommit.message: String get() = meta.message

fun VcsCommitMeta.getMessage(): String = message

/**
 * DateTimeFormatter is immutable, so one shared instance serves all callers.
 */
private val timestampFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

/** The author time as local "yyyy-MM-dd HH:mm:ss". */
val VcsCommitMeta.timestamp: String
  get() = timestampFormat.format(Instant.ofEpochSecond(authorTime).atZone(ZoneId.systemDefault()))

/**
 * The JVM name avoids a clash with the getter of the timestamp extension property, which is also
 * getTimestamp(VcsCommitMeta).
 */
@JvmName("timestampOf")
fun VcsCommitMeta.getTimestamp(): String = timestamp

@Serializable
sealed class GitRef {
  @Serializable
  data class Commit(val oid: Oid, val short: String) : GitRef()

  /** A named ref ("refs/heads/main"); [commit] is null on an unborn branch. */
  @Serializable
  data class Symbolic(val name: String, val commit: Commit?) : GitRef()

  /** The commits reachable from [b] but not from [a] ("a..b"). */
  @Serializable
  data class Diff(val a: String, val b: String) : GitRef()
}

/**
 * What `git log` is asked for: a ref, extra arguments, the number of commits to [skip], and an
 * author and a text (in the message or the start of the hash) kept by [matches].
 */
@Serializable
data class VcsGraphQuery(
  val ref: GitRef? = null,
  val additionalArgs: List<String> = emptyList(),
  val author: VcsAuthor? = null,
  val skip: Long = 0,
  val text: String? = null,
) {
  /**
   * The text is trimmed, and a blank text matches every node. For example, "ab12" matches an oid
   * starting with "AB12" in any case, or any message containing "ab12".
   */
  fun matches(node: VcsGraphNode): Boolean =
    (author == null || node.commit.meta.author == author) &&
    (text.isNullOrBlank() || node.commit.oid.oid.startsWith(text.trim(), ignoreCase = true) ||
     node.commit.meta.message.contains(text.trim(), ignoreCase = true))

  /** The revision arguments for git log / rev-list. */
  fun revisionArgs(): List<String> = when (ref) {
    // No ref means HEAD. additionalArgs always come after the revision: Diff("main", "topic") with
    // ["--first-parent"] gives ["main..topic", "--first-parent"].
    null -> listOf("HEAD")
    is GitRef.Commit -> listOf(ref.oid.oid)
    is GitRef.Symbolic -> listOf(ref.name)
    is GitRef.Diff -> listOf("${ref.a}..${ref.b}")
  } + additionalArgs
}

/** A commit with its row index in the log. */
data class VcsGraphNode(val index: Long, val commit: VcsCommit)
