// Stand-in for the host editor's document location: which file a document shows and how.
package fleet.api.workspace

import fleet.api.FileAddress
import kotlinx.serialization.Serializable

@Serializable
data class DocumentLocation(
  val fileAddress: FileAddress,
  // Kept out of normal navigation (a copy, not the file itself).
  val persisted: Boolean = false,
  // Holds a base version (e.g. HEAD) of the file.
  val baseContent: Boolean = false,
  val errorHighlighting: Boolean = true,
)

@JvmName("withoutErrorHighlightingOf")
fun DocumentLocation.withoutErrorHighlighting(): DocumentLocation = copy(errorHighlighting = false)

fun withoutErrorHighlighting(location: DocumentLocation): DocumentLocation = location.copy(errorHighlighting = false)
