/*
 * Serializable choice between two expansion forms: an explicit list of file addresses or a whole
 * expanded-map state.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import fleet.diff.frontend.ExpandedMapState
import kotlinx.serialization.Serializable

@Serializable
sealed interface Expand {
  @Serializable data class Items(val items: List<FileAddress>) : Expand
  @Serializable data class State(val state: ExpandedMapState) : Expand
}
