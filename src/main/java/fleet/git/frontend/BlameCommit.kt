/*
 * Looks up the revision of a blame chunk's commit through git and upserts it as a commit entity
 * inside a change, returning null when git finds none.
 */
package fleet.git.frontend

import fleet.git.common.GitBinary
import fleet.kernel.change

suspend fun blameCommit(git: GitBinary, blame: GitBlameEntity, chunk: BlameChunk): GitCommitEntity? {
  val commit = git.revision(blame.repository, chunk.commit) ?: return null
  return change {
    upsertCommit(
      repository = blame.repository,
      id = commit.oid,
      meta = commit.meta,
      short = commit.short,
      parents = commit.parents,
    )
  }
}
