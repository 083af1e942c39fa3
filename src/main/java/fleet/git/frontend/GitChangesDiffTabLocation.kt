/*
 * Serializable location for a git changes diff tab, holding one Expand value.
 */
package fleet.git.frontend

import kotlinx.serialization.Serializable

@Serializable
data class GitChangesDiffTabLocation(val expand: Expand)
