/*
 * Resolves navigation targets for a stageable file on demand, from the file's delta and the editor
 * entity found in the action context, returning zero or one parameter.
 */
package fleet.git.frontend

import fleet.diff.frontend.ChangedItem
import fleet.diff.frontend.deltaNavigationParameters
import fleet.frontend.actions.getEditorEntity
import fleet.frontend.navigation.NavigationParameters
import noria.model.ActionContext

internal class StageableItemNavigationParams(
  private val item: ChangedItem,
) : suspend (ActionContext) -> List<NavigationParameters> {
  override suspend fun invoke(context: ActionContext): List<NavigationParameters> {
    // The cast throws if the item is not a StageableFile; StageableItemFocusData creates this only
    // for such items.
    val delta = (item as StageableFile).delta
    return listOfNotNull(deltaNavigationParameters(delta, getEditorEntity(context)))
  }
}
