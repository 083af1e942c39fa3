package fleet.git.frontend

import fleet.diff.frontend.Delta
import fleet.frontend.VcsStatus
import fleet.git.protocol.GitFileStatus

/**
 * A changed file of a repository, as the git views list it.
 */
interface GitDelta : Delta {
  val repository: RepositoryEntity
  /**
   * vcsStatus is converted from this on every read, not stored.
   */
  val status: GitFileStatus

  /** The status as the host's file trees show it. */
  val vcsStatus: VcsStatus
    get() = status.toVcsStatus()
}
