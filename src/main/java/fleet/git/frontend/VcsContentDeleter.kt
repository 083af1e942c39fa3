/*
 * A change callback that deletes its VCS content entity in the scope it receives.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

internal class VcsContentDeleter(private val entity: VcsContentEntity) : (ChangeScope) -> Unit {
  override fun invoke(scope: ChangeScope) {
    scope.delete(entity)
  }
}
