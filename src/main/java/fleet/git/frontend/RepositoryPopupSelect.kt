/*
 * Handles a confirmed list pick. A null selection is ignored; otherwise onConfirm is scheduled
 * through pluginScope.changeAsync, wrapped in RepositoryConfirmChange.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import fleet.kernel.plugins.PluginScope

internal class RepositoryPopupSelect(
  private val pluginScope: PluginScope,
  private val onConfirm: Function2<ChangeScope, RepositoryEntity, Unit>,
) : Function1<RepositoryEntity?, Unit> {
  override fun invoke(repository: RepositoryEntity?) {
    if (repository != null) pluginScope.changeAsync(RepositoryConfirmChange(onConfirm, repository))
  }
}
