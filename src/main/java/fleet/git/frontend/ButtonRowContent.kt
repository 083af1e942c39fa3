/*
 * Renders the dialog's two-button row: Cancel, whose handler closes the dialog, and a primary "Set
 * and Commit" button, whose handler reads the name, email and set-globally cells and passes them
 * to setUserAndCommit. Each button is emitted inside its own Noria scope with a fixed key.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope

import fleet.compose.theme.components.Button
import fleet.compose.theme.components.PrimaryButton
import fleet.kernel.plugins.PluginScope

import noria.NoriaContext
import noria.StateCell
import noria.impl.Runtime
import noria.model.components.TextInputData
import noria.ui.events.HandlerScope

internal class ButtonRowContent(
  private val pluginScope: PluginScope,
  private val dialog: GitSetUserDialogEntity,
  private val nameInput: StateCell<TextInputData>,
  private val emailInput: StateCell<TextInputData>,
  private val setGloballyState: StateCell<Boolean>,
) : (RowScope) -> Unit {
  override fun invoke(scope: RowScope) {
    // The cast only succeeds when the RowScope passed in is also a NoriaContext; otherwise it
    // throws ClassCastException.
    val context = scope as NoriaContext
    Runtime.enterScope(context, 417)
    // The handler closure is keyed by the values it captures
    context.Button(text = "Cancel", onClick = Runtime.closure(arrayOf<Any?>(pluginScope, dialog), CancelButtonHandler(pluginScope = pluginScope, dialog = dialog)) as (HandlerScope) -> Unit)
    Runtime.exitScope(context)
    Runtime.enterScope(context, 418)
    // The key array lists the same five values the handler is constructed with; enabled is fixed
    // at true.
    context.PrimaryButton(text = "Set and Commit", enabled = true, onClick = Runtime.closure(arrayOf<Any?>(pluginScope, nameInput, emailInput, setGloballyState, dialog), SetAndCommitHandler(pluginScope = pluginScope, nameInput = nameInput, emailInput = emailInput, setGloballyState = setGloballyState, dialog = dialog)) as (HandlerScope) -> Unit)
    Runtime.exitScope(context)
  }
}
