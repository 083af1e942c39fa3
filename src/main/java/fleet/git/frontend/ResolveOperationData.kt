package fleet.git.frontend

import fleet.api.FileAddress
import kotlinx.serialization.Serializable

/**
 * Undo data of one resolution: the chunks (indices of baseDiff) it resolved in the conflict diff
 * conflictId of the file at address.
 */
@Serializable
data class ResolveOperationData(val conflictId: String, val address: FileAddress, val fragments: List<Int>)
