/*
 * Presents a file status entity as a git delta and finds where to navigate by requesting a head
 * diff for its path and waiting until it loads.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.lookupOne
import fleet.diff.frontend.DeltaLocation
import fleet.diff.frontend.path
import fleet.kernel.waitForNotNull

internal data class GitChangesDelta(private val fileStatus: FileStatusEntity) : GitDelta {

    override val status = fileStatus.toSimpleStatus()

    override val repository = fileStatus.repo

    /**
     * Falls back to the current address when there is no old address, so old and new paths are
     * then equal.
     */
    override val oldPath = fileStatus.oldAddress ?: fileStatus.address

    override val newPath = fileStatus.address

    /**
     * Returns null when the loaded diff has no fragments.
     */
    override suspend fun defaultNavigateLocation(): DeltaLocation? {
        createDiff<HeadDiffPair>(path, status, emptyList())
        // Wait until the head diff for this path has been loaded
        return waitForNotNull {
            lookupOne(HeadDiffPair::address, path)?.takeIf { it.isLoaded }
        }.diff?.headDiff?.diff?.fragments?.firstOrNull()?.let { line ->
            DeltaLocation.WorkingCopy(line.rightStartLine)
        }
    }

}
