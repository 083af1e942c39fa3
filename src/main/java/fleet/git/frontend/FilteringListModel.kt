/*
 * Handles confirmation in the filtering list: the callback fires and the popup closes only when
 * exactly one item is confirmed or the filter text is blank.
 */
package fleet.git.frontend

import noria.StateCell
import noria.model.CommonTrigger
import noria.model.Propagate
import noria.model.components.TextInputData
import noria.model.performAction
import noria.readNonReactive
import noria.ui.events.HandlerScope

private class FilteringListModel(private val state: StateCell<TextInputData>,
private val onConfirm: (Any?) -> Unit)
: (HandlerScope, List<Any?>) -> Propagate {
  override fun invoke(handlerScope: HandlerScope, confirmedItems: List<Any?>): Propagate {
    val selectedItem = confirmedItems.singleOrNull()
    val searchText = state.readNonReactive().content
    val hasExactVisibleMatch = selectedItem != null
    val isSearchInputCleared = searchText.isBlank()
    // With text "ab" and zero or several confirmed items nothing happens; with blank text
    // onConfirm gets null in those cases. STOP is returned either way.
    if (hasExactVisibleMatch || isSearchInputCleared) {
      onConfirm(selectedItem)
      handlerScope.actionContext.performAction(CommonTrigger.ClosePopup)
    }
    return Propagate.STOP
  }
}
