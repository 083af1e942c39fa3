/*
 * Diffs the current head commit against its previous commit to find the files it changed, then
 * stores them on the amend state in one database change.
 */
package fleet.git.frontend

import fleet.git.common.GitBinary
import fleet.kernel.change

internal suspend fun GitBinary.loadAmendChanges(repository: RepositoryEntity, state: GitAmendState) {
  // Throws when the head resolves to no commit.
  val currentHead = repository.head.commit()!!
  val previousHead = currentHead.previous
  val diffs = diffCommits(state.repository, previousHead, currentHead.id)
  val changes = diffs.map { diff ->
    GitAmendDelta(diff.newPath, diff.oldPath, diff.status, state.repository)
  }.filter {
    // Keeps only deltas that have at least one path.
    it.newPath != null || it.oldPath != null
  }.toList()

  change(SetAmendChanges(state, changes))
}
