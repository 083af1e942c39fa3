/*
 * Maps a HeadDiffPair to itself paired with the FileStatusEntity whose address equals the pair's
 * address, or to null when there is none.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl
import kotlin.Pair
import kotlin.to

internal object FileStatusLookup : Function1<HeadDiffPair, Pair<HeadDiffPair, FileStatusEntity>?> {
  override fun invoke(it: HeadDiffPair): Pair<HeadDiffPair, FileStatusEntity>? {
    val address = it.address
    // Queries the thread-bound database for status entities whose address attribute equals this
    // value.
    val matches = lookupImpl(DbContext.threadBound.impl, FileStatusAddressProperty, address, FileStatusEntity::class) as Iterable<*>
    // at most one status entity may match the address
    var single: Any? = null
    var found = false
    for (element in matches) {
      // Reaching a second element means two entities share the address, so the lookup fails rather
      // than picking one.
      if (found) {
        throw IllegalArgumentException("Collection contains more than one matching element: $single, $element  searched prop $FileStatusAddressProperty and value $address")
      }
      single = element
      found = true
    }
    val entity = single as FileStatusEntity?
    return entity?.let { status -> it to status }
  }
}
