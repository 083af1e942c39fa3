/*
 * Renders the Clone button and computes whether it is enabled from five shared state cells: the
 * source and location inputs, the process control channel, and the two validation failure cells.
 * Each cell is read through the row scope, so the flag is recomputed from their current values on
 * every render.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope

import fleet.api.ProcessCommand
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.largePrimaryButtonStyle

import kotlinx.coroutines.channels.Channel

import noria.StateCell
import noria.model.components.TextInputData

/**
 * A non-null control channel stands for a clone that is already running, and it keeps the button
 * disabled.
 */
internal class CloneButtonRow(private val sourceState: StateCell<TextInputData>,private val locationState: StateCell<TextInputData>,private val controlState: StateCell<Channel<ProcessCommand>?>,private val locationFailureState: StateCell<String?>,private val sourceFailureState: StateCell<Boolean>) : (RowScope) -> Unit {
  override fun invoke(rowScope: RowScope) {
    // Cloning needs both fields filled, no clone in progress and no validation failures
    val enabled = (rowScope.read(sourceState).content.isNotBlank() && rowScope.read(locationState).content.isNotBlank()) && (rowScope.read(controlState) == null && rowScope.read(locationFailureState) == null) && !rowScope.read(sourceFailureState)
    // The click action is the shared CloneFromGitButtonHandler object, so this row supplies no
    // handler logic of its own.
    rowScope.Button(text = "Clone", style = rowScope.largePrimaryButtonStyle(), enabled = enabled, onClick = CloneFromGitButtonHandler)
  }
}
