/*
 * Deletes a file status inside one change scope, together with the staged content and any conflict
 * for its address. The staged content is found by a lookup on the address property reference, and
 * that lookup must match at most one entity.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.api.FileAddress

// Returns the only element, null when there is none, and fails when the lookup matched more than one.
internal fun <T> Iterable<T>.singleOrNullOrThrow(prop: Any, value: Any?): T? {
  var single: T? = null
  var found = false
  for (element in this) {
    // The flag, not a null check on single, marks a hit, so a null element still counts. For
    // example, [] gives null, [a] gives a, and [a, b] throws on reaching b.
    if (found) {
      throw IllegalArgumentException("Collection contains more than one matching element: $single, $element  searched prop $prop and value $value")
    }
    single = element
    found = true
  }
  return single
}

internal class GitStatusDeleter(
  private val status: FileStatusEntity,
  private val address: FileAddress,
) : (ChangeScope) -> Unit {
  override fun invoke(scope: ChangeScope) {
    scope.delete(status)
    // Reads the database bound to the current thread for staged content whose address equals this
    // address.
    DbContext.threadBound.impl.lookupImpl(
      GitStatusStagedAddress,
      address,
      GitStagedDocumentContentEntity::class,
    ).singleOrNullOrThrow(GitStatusStagedAddress, address)?.let { scope.delete(it) }
    getConflict(address)?.let { scope.delete(it) }
  }
}
