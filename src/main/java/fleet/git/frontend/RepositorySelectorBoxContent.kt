/*
 * Draws the repository filter button inside a box, labelled with the name of the selected
 * repository address and given false as its second argument. Its popup is
 * RepositoryFilterPopupContent. That popup leads on to the column, the list and the selection
 * handler, which finally calls onConfirm.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.BoxScope
import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.FileAddress
import fleet.api.name
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.impl.Runtime.closure
import noria.impl.Runtime.enterScope
import noria.impl.Runtime.exitScope

internal class RepositorySelectorBoxContent(
  private val selectedRepository: FileAddress,
  private val pluginScope: PluginScope,
  private val onConfirm: Function2<ChangeScope, RepositoryEntity, Unit>,
) : Function1<BoxScope, Unit> {
  override fun invoke(box: BoxScope) {
    enterScope(box as NoriaContext, 515)
    (box as NoriaContext).filterPopupButton(
      selectedRepository.name,
      false,
      closure(arrayOf<Any?>(pluginScope, onConfirm), RepositoryFilterPopupContent(pluginScope, onConfirm))
    )
    exitScope(box as NoriaContext)
  }
}
