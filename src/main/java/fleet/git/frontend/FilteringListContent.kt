/*
 * Renders the auto-focused filter text field at the top of a filtering list, bound to a shared
 * text state cell. The scope opened first wraps the whole body and is closed last, so every enter
 * and exit call must stay paired.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.autoFocus
import fleet.compose.theme.testData

import noria.StateCell
import noria.model.components.TextInputData
import noria.ui.components.FocusTargetScope
import noria.ui.components.textInput
import noria.ui.components.textInputModel
import noria.ui.core.focusNode
import noria.impl.Runtime

private class FilteringListContent(private val state: StateCell<TextInputData>,
private val hintText: String)
: (FocusTargetScope) -> Unit {
  override fun invoke(listView: FocusTargetScope) {
    Runtime.enterScope(listView, 537)
    Runtime.enterScope(listView, 535)
    val model = listView.textInputModel(state)
    Runtime.exitScope(listView)
    // Padding is applied on the sides and bottom only, and autoFocus moves focus into the field.
    val modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 4.dp).autoFocus()
    val filteringInputFocus = GitLogViewTestKeys.filteringInputFocus
    Runtime.enterScope(listView, 536)
    val focusNode = listView.focusNode
    Runtime.exitScope(listView)
    // The test tag pairs the filtering-input key with this scope's focus node so tests can locate
    // the field.
    listView.textInput(model, modifier.testData(filteringInputFocus, focusNode), hintText)
    Runtime.exitScope(listView)
  }

}
