/*
 * Reacts to text input without reading the typed string: an async change reapplies the filters
 * state to the list and clears its commitHint.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope
import noria.ui.events.HandlerScope

internal class FilterTextInputHandler(
  private val pluginScope: PluginScope,
  private val list: GitCommitListEntity,
  private val filtersState: FiltersState,
) : (HandlerScope, String) -> Unit {
  override fun invoke(handlerScope: HandlerScope, ignored: String) {
    pluginScope.changeAsync {
      applyFilters(list, filtersState) { list.commitHint = null }
    }
  }
}
