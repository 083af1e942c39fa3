package fleet.git.frontend

import fleet.git.protocol.Oid
import kotlinx.serialization.Serializable

/**
 * What a list of changes compares: one commit with its first parent, two revisions, or a revision
 * with the working tree.
 */
@Serializable
sealed class GitDiffTarget {
  /** The commit against its first parent (against nothing for a root commit). */
  @Serializable
  data class Commit(val oid: Oid) : GitDiffTarget()

  /** From [from] (the empty tree when null) to [to]. */
  @Serializable
  data class Range(val from: Oid?, val to: Oid) : GitDiffTarget()

  /** From [commit] (HEAD when null) to the files on disk. */
  @Serializable
  data class WorkingCopy(val commit: Oid?) : GitDiffTarget()
}
