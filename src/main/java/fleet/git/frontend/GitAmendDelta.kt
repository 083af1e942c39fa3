/*
 * Represents one changed file of an amend and works out where to open it: it makes sure an amend
 * diff exists for its path, waits until that diff is loaded, then takes the right-side start line
 * of the first fragment.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.lookupOne
import fleet.api.FileAddress
import fleet.diff.frontend.DeltaLocation
import fleet.diff.frontend.path
import fleet.git.protocol.GitFileStatus
import fleet.kernel.waitForNotNull

internal data class GitAmendDelta(
  override val newPath: FileAddress?,
  override val oldPath: FileAddress?,
  override val status: GitFileStatus,
  override val repository: RepositoryEntity,
) : GitDelta {
  override suspend fun defaultNavigateLocation(): DeltaLocation? {
    // make sure an amend diff exists for this path, then wait until it has been loaded
    createDiff<AmendDiffPair>(path, status)
    // The result is null when the loaded diff has no head diff or no fragments.
    return waitForNotNull {
      val lookup = lookupOne(AmendDiffPair::address, path)
      // The wait continues while the entry is missing and also while it exists but is not yet
      // loaded.
      if (lookup?.isLoaded == true) lookup else null
    }.diff?.headDiff?.diff?.fragments?.firstOrNull()?.rightStartLine?.let { DeltaLocation.WorkingCopy(it) }
  }
}
