/*
 * Builds the repository popup body. The filter-popup style modifier is read inside its own nested
 * scope, then extended to fill the full width. A Column is laid out with that modifier, and its
 * content is RepositoryColumnContent with the same plugin scope and callback.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import com.jetbrains.rhizomedb.ChangeScope
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.impl.Runtime.closure
import noria.impl.Runtime.enterScope
import noria.impl.Runtime.exitScope

internal class RepositoryFilterPopupContent(
  private val pluginScope: PluginScope,
  private val onConfirm: Function2<ChangeScope, RepositoryEntity, Unit>,
) : Function1<NoriaContext, Unit> {
  override fun invoke(context: NoriaContext) {
    enterScope(context, 514)
    // The inner scope covers only the style lookup and is closed before the Column is built. The
    // outer scope stays open until the end of invoke.
    enterScope(context, 512)
    val style: Modifier = context.filterPopupStyleModifier()
    exitScope(context)
    context.Column(
      style.fillMaxWidth(),
      content = closure(arrayOf<Any?>(pluginScope, onConfirm), RepositoryColumnContent(pluginScope, onConfirm)),
    )
    exitScope(context)
  }
}
