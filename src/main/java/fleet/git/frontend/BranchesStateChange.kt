/*
 * Stores the sorted branches and their refname index on the holder, then reconciles the
 * repository's GitBranchEntity records against them within the same change.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.git.protocol.VcsBranch

internal class BranchesStateChange(
  private val holder: GitBranchesState,
  private val sorted: List<VcsBranch>,
  private val nameToIndex: Map<String, Int>,
  private val repository: RepositoryEntity,
) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    holder.branches = sorted
    holder.refnameToIndex = nameToIndex
    // An empty list only updates the holder, so no entity is deleted or edited.
    if (nameToIndex.isNotEmpty()) {
      for (existing in DbContext.threadBound.impl.lookupImpl(GitBranchEntity::repository, repository, GitBranchEntity::class)) {
        when (val index = nameToIndex[existing.refname]) {
          // A branch entity whose refname is no longer reported is deleted, unless it is the
          // repository's head.
          null -> if (existing != repository.head) changeScope.delete(existing)
          else -> {
            val entry = sorted[index]
            val newRemote = entry.remote?.let { GitRemoteBranch(it) }
            if (existing.remote != newRemote) existing.remote = newRemote
            // A commit is upserted only when the stored commit id differs from the branch oid.
            if (existing.commit?.id != entry.oid) existing.commit = changeScope.upsertCommit(repository, entry.oid, entry.shortOid)
          }
        }
      }
    }
  }
}
