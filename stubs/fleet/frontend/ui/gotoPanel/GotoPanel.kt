// Stand-in for the host editor's goto panel: a query input and the rows that a registered provider gives for it.
package fleet.frontend.ui.gotoPanel

import androidx.compose.foundation.layout.RowScope
import com.jetbrains.rhizomedb.DbEngine
import fleet.compose.theme.components.ItemCellColors
import fleet.frontend.HostRegistry
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.layout.DialogEntity
import fleet.frontend.layout.dialogs
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.UiScope
import noria.UiTree
import noria.model.ActionContext
import noria.ui.components.list.ListItemOpts

/** The answer of a provider that lists items. */
data class GotoProviderWithListResult<T>(val query: String, val items: List<T>)

/** Answers the panel's query and renders the answer as rows (a row's onSelect does what choosing it does). */
interface GotoProvider<R> {
  fun NoriaContext.search(query: String): R
  fun NoriaContext.render(result: R)
}

/** Makes the provider of a panel for the panel's action context. */
interface GotoProviderFactory<R> {
  val name: String
  val plaqueText: String
  fun NoriaContext.createProvider(actionContext: ActionContext): GotoProvider<R>
}

fun ContributionScope.gotoProviderFactory(id: String, factory: GotoProviderFactory<*>) {
  HostRegistry.gotoProviderFactories[id] = factory
}

/** An open goto panel (a dialog). */
interface GotoPanel : DialogEntity {
  var providerIds: List<String>
  var actionContext: ActionContext?
  var query: String
}

/** Opens the goto panel on the providers [providerIds] with [context]; an open panel is switched to them. */
fun performGotoPanelAction(providerIds: List<String>, pluginScope: PluginScope, context: ActionContext) {
  val w = context[FleetDataKeys.window] ?: HostRegistry.window()
  pluginScope.launch {
    change {
      val panel = w.dialogs.filterIsInstance<GotoPanel>().firstOrNull() ?: new(GotoPanel::class) { window = w }
      panel.providerIds = providerIds
      panel.actionContext = context
      panel.query = ""
    }
  }
}

/** Renders [panel]: the plaque, the query input and the first provider's rows. */
internal fun NoriaContext.renderGotoPanel(panel: GotoPanel) {
  val factory = panel.providerIds.firstNotNullOfOrNull { HostRegistry.gotoProviderFactories[it] }
  if (factory == null) {
    UiTree.node("text", "no goto provider ${panel.providerIds}")
    return
  }
  @Suppress("UNCHECKED_CAST")
  val f = factory as GotoProviderFactory<Any?>
  val context = panel.actionContext ?: ActionContext()
  UiScope.withActionContext(context) {
    UiTree.node("plaque", f.plaqueText)
    UiTree.node("input", panel.query.ifEmpty { "(${f.name})" }).onType = { q -> DbEngine.changeBlocking { panel.query = q } }
    val provider = with(f) { createProvider(context) }
    with(provider) { render(search(panel.query)) }
  }
}

fun NoriaContext.gotoPanelHintLabel(text: String) {
  UiTree.node("hint", text)
}

/** A row of the panel's list. */
fun NoriaContext.gotoPanelListCell(opts: ListItemOpts, content: RowScope.(ItemCellColors) -> Unit) {
  UiTree.node("cell") { UiScope.content(ItemCellColors()) }
}
