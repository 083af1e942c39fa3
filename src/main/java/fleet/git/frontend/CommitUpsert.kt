/*
 * Change-scope action that upserts a commit entity for the repository from the protocol commit's
 * oid, short form, parents and meta, and returns that entity.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import fleet.git.protocol.VcsCommit

internal class CommitUpsert(
  private val commit: VcsCommit,
  private val repository: RepositoryEntity,
) : (ChangeScope) -> GitCommitEntity {
  override fun invoke(change: ChangeScope): GitCommitEntity {
    return with(change) { change.upsertCommit(repository, commit.oid, commit.short, commit.parents, commit.meta) }
  }
}
