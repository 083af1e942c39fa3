/*
 * Handles confirmation in the path filter popup list. A single confirmed filter is written to the
 * commit list asynchronously, and then the popup is closed.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope

import noria.model.CommonTrigger
import noria.model.Propagate
import noria.model.performAction
import noria.ui.events.HandlerScope

internal class PathFilterPopupListModelHandler(
    private val pluginScope: PluginScope,
    private val list: GitCommitListEntity,
) : (HandlerScope, List<GitPathFilter>) -> Propagate {
    override fun invoke(handlerScope: HandlerScope, confirmedItems: List<GitPathFilter>): Propagate {
        // If zero or several items are confirmed, the list is left unchanged and CONTINUE is
        // returned.
        val item = confirmedItems.singleOrNull() ?: return Propagate.CONTINUE
        pluginScope.changeAsync(PathFilterPopupChangeScope(list, item))
        // When performAction returns null, CONTINUE is returned instead.
        return handlerScope.actionContext.performAction(CommonTrigger.ClosePopup)
            ?: Propagate.CONTINUE
    }
}
