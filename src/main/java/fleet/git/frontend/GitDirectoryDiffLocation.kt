/*
 * Serializable record of a directory, a diff target and titles for both diff sides.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import kotlinx.serialization.Serializable

@Serializable
data class GitDirectoryDiffLocation(
    val directory: FileAddress,
    val target: GitDiffTarget,
    val fromTitle: String,
    val toTitle: String
)
