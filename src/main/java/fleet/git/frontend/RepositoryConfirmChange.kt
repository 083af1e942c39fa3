/*
 * Turns a stored repository and onConfirm into a one-argument change action that passes the change
 * scope through to onConfirm.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

internal class RepositoryConfirmChange(
  private val onConfirm: Function2<ChangeScope, RepositoryEntity, Unit>,
  private val repository: RepositoryEntity,
) : Function1<ChangeScope, Unit> {
  override fun invoke(changeScope: ChangeScope) {
    onConfirm(changeScope, repository)
  }
}
