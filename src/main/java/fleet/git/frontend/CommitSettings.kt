/*
 * Serializable commit options, with amend off unless set to true.
 */
package fleet.git.frontend

import kotlinx.serialization.Serializable

@Serializable
data class CommitSettings(val amend: Boolean = false)
