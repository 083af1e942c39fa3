/*
 * Shows the cloning label and a cancel button. On click, it sends Terminate to the process's
 * command channel and then resets the progress text and the control cell.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope

import fleet.api.ProcessCommand
import fleet.compose.theme.components.GhostButton
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga

import kotlinx.coroutines.channels.Channel

import noria.StateCell
import noria.readNonReactive

internal class CloneProgressRow(private val controlState: StateCell<Channel<ProcessCommand>?>,private val pluginScope: PluginScope,private val progress: StateCell<String>) : (RowScope) -> Unit {
  override fun invoke(rowScope: RowScope) {
    rowScope.UiText("Cloning repository\u2026")
    rowScope.GhostButton(ThemeKeys.closeSmallIcon) {
      // This is read without subscribing because the code runs in a click handler. It is captured
      // before the cell is cleared, so the saga still sends to the old channel.
      val process = readNonReactive(controlState)
      // Ask the running clone process to stop
      pluginScope.saga {
        process?.send(ProcessCommand.Terminate)
      }
      progress.update{
        from: String -> 
      ""
      }
      // A null value here is what lets the Clone button enable again.
      controlState.update{
        from: Channel<ProcessCommand>? -> 
      null
      }
    }
  }
}
