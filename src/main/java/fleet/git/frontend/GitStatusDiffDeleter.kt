/*
 * Clears the entities keyed by one worktree file. It builds the FileAddress from host and path,
 * then deletes the matching status, staged content and conflict, each only when present.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.api.FileAddress
import fleet.api.HostId
import fleet.api.ProtocolPath

private class GitStatusDiffDeleter(
  private val worktreeHostId: HostId,
  private val path: ProtocolPath,
) : (ChangeScope) -> Unit {
  override fun invoke(scope: ChangeScope) {
    val address = FileAddress(worktreeHostId, path)
    // Fails if more than one status has the address, rather than deleting one of them.
    DbContext.threadBound.impl.lookupImpl(GitStatusDiffFileAddress, address, FileStatusEntity::class).singleOrNullOrThrow(GitStatusDiffFileAddress, address)?.let { scope.delete(it) }
    DbContext.threadBound.impl.lookupImpl(GitStatusDiffStagedAddress, address, GitStagedDocumentContentEntity::class).singleOrNullOrThrow(GitStatusDiffStagedAddress, address)?.let { scope.delete(it) }
    address.conflict?.let { scope.delete(it) }
  }
}
