/*
 * Lays out the dialog's form column: a Name label and text input, an Email label and text input,
 * and a "Set globally" checkbox, separated by 4 dp and 8 dp spacers. Both text inputs use the same
 * confirmationHandler as their onClick, and the three controls are placed in focus binding groups
 * 1, 2 and 3. The checkbox value is read from setGloballyState on each render and handed, together
 * with the cell, to SetGloballyToggle.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.focusBindingGroup
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.checkbox.Checkbox

import noria.NoriaContext
import noria.StateCell
import noria.impl.Runtime
import noria.model.components.TextInputData
import noria.ui.components.textInput
import noria.ui.components.textInputModel
import noria.ui.events.HandlerScope

internal class ColumnContent(
  private val nameInput: StateCell<TextInputData>,
  private val confirmationHandler: (HandlerScope, String) -> Unit,
  private val emailInput: StateCell<TextInputData>,
  private val setGloballyState: StateCell<Boolean>,
) : (ColumnScope) -> Unit {
  override fun invoke(scope: ColumnScope) {
    val context = scope as NoriaContext
    // Every element is rendered inside its own Noria scope with a fixed key
    Runtime.enterScope(context, 404)
    context.UiText("Name")
    Runtime.exitScope(context)
    Runtime.enterScope(context, 405)
    context.Spacer(Modifier.height(4.dp))
    Runtime.exitScope(context)
    Runtime.enterScope(context, 407)
    // The input model is built in nested scope 406, and the input that uses it is then rendered in
    // the enclosing scope 407; the email input repeats this with 411 inside 412.
    Runtime.enterScope(context, 406)
    val nameModel = context.textInputModel(nameInput, onClick = confirmationHandler)
    Runtime.exitScope(context)
    context.textInput(nameModel, Modifier.focusBindingGroup(1))
    Runtime.exitScope(context)
    Runtime.enterScope(context, 408)
    context.Spacer(Modifier.height(8.dp))
    Runtime.exitScope(context)
    Runtime.enterScope(context, 409)
    context.UiText("Email")
    Runtime.exitScope(context)
    Runtime.enterScope(context, 410)
    context.Spacer(Modifier.height(4.dp))
    Runtime.exitScope(context)
    Runtime.enterScope(context, 412)
    Runtime.enterScope(context, 411)
    val emailModel = context.textInputModel(emailInput, onClick = confirmationHandler)
    Runtime.exitScope(context)
    context.textInput(emailModel, Modifier.focusBindingGroup(2))
    Runtime.exitScope(context)
    Runtime.enterScope(context, 413)
    context.Spacer(Modifier.height(8.dp))
    Runtime.exitScope(context)
    // The value is read through the column scope, not with readNonReactive, so the checkbox is
    // drawn with the cell's current value.
    val setGlobally: Boolean = scope.read(setGloballyState)
    Runtime.enterScope(context, 414)
    context.Checkbox(setGlobally, SetGloballyToggle(setGloballyState = setGloballyState, setGlobally = setGlobally), "Set globally", Modifier.focusBindingGroup(3))
    Runtime.exitScope(context)
  }
}
