/*
 * Submit handler for the dialog: on click it takes the current text of the name and email inputs
 * and the set-globally flag, and passes them with the plugin scope and dialog to setUserAndCommit.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope

import noria.StateCell
import noria.model.components.TextInputData
import noria.readNonReactive
import noria.ui.events.HandlerScope

internal class SetAndCommitHandler(
  private val pluginScope: PluginScope,
  private val nameInput: StateCell<TextInputData>,
  private val emailInput: StateCell<TextInputData>,
  private val setGloballyState: StateCell<Boolean>,
  private val dialog: GitSetUserDialogEntity,
) : (HandlerScope) -> Unit {
  override fun invoke(it: HandlerScope) {
    setUserAndCommit(pluginScope = pluginScope, name = readNonReactive(nameInput).content, email = readNonReactive(emailInput).content, setGlobally = readNonReactive(setGloballyState), dialog = dialog)
  }
}
