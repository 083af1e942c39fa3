package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope

import fleet.api.ProcessCommand
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.largePrimaryButtonStyle

import kotlinx.coroutines.channels.Channel

import noria.StateCell
import noria.model.components.TextInputData

/**
 * Renders the Clone button; the enabled flag is recomputed from five state cells, so a change in
 * any of them re-evaluates it.
 */
internal class CloneButtonRow(private val sourceState: StateCell<TextInputData>,private val locationState: StateCell<TextInputData>,private val controlState: StateCell<Channel<ProcessCommand>?>,private val locationFailureState: StateCell<String?>,private val sourceFailureState: StateCell<Boolean>) : (RowScope) -> Unit {
  override fun invoke(p1: RowScope) {
    // Cloning needs both fields filled, no clone in progress and no validation failures
    val enabled = (p1.read(sourceState).content.isNotBlank() && p1.read(locationState).content.isNotBlank()) && (p1.read(controlState) == null && p1.read(locationFailureState) == null) && !p1.read(sourceFailureState)
    // The click handler is passed as a shared object, so every row instance triggers the same
    // clone action.
    p1.Button(text = "Clone", style = p1.largePrimaryButtonStyle(), enabled = enabled, onClick = CloneFromGitButtonHandler)
  }
}
