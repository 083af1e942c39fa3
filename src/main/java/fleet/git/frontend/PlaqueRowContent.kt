/*
 * Draws one diff plaque row as an optional status icon, a stretching info row built by PlaqueRow,
 * and a trailing action. The action depends on the file's simplified git status: conflicted files
 * get a link that marks them resolved in the background, and all others get a Revert button.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.api.FileAddress
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.Icon
import fleet.frontend.statusIcon
import fleet.git.protocol.GitFileStatus
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.ui.text.Link

/**
 * Row content for a file's diff plaque: the info section always shows, and an action appears only
 * when a file status exists. A delta without a file status (a commit's) shows its status icon.
 */
internal class PlaqueRowContent(
  private val fileStatus: FileStatusEntity?,
  private val pluginScope: PluginScope,
  private val fileAddress: FileAddress,
  private val delta: GitDelta,
) : Function1<RowScope, Unit> {

  override fun invoke(rowScope: RowScope) {
    // The row scope it receives must also be a NoriaContext, or this cast throws.
    with(rowScope as NoriaContext) {
      if (fileStatus == null) {
        // statusIcon may return null, and then no icon is drawn.
        statusIcon(delta.vcsStatus)?.let {
          Icon(icon = it)
        }
      }
      // weight needs the RowScope receiver, so the info row fills the leftover width and pushes
      // the action to the end, while wrapContentWidth keeps its content left-aligned.
      Row(modifier = with(rowScope) { Modifier.weight(1f) }.wrapContentWidth(Alignment.Start),
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        PlaqueRow(fileStatus, fileAddress, delta, pluginScope)(this)
      }
      if (fileStatus == null) return
      if (fileStatus.toSimpleStatus() != GitFileStatus.Conflict) {
        // Revert stays disabled while the repository is locked.
        Button(text = "Revert", enabled = !fileStatus.repo.locked) { RevertHandler(fileStatus)(this) }
      } else {
        Link("Mark Resolved") {
          // The work runs in the plugin scope, so the click returns before the files are marked.
          pluginScope.launch { markFilesResolved(listOf(fileStatus)) }
        }
      }
    }
  }
}
