/*
 * Renders the combined "Pull & Push" action button. Its tooltip description gives the incoming and
 * outgoing commit counts against the upstream name.
 */
package fleet.git.frontend

import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ButtonStyle
import fleet.frontend.ui.components.actionButton
import fleet.frontend.ui.triggers.GitActionId
import noria.NoriaContext

internal class PullPushButtonContent(private val incomingCount: Long,
                                     private val upstream: String,
                                     private val outgoingCount: Long,
                                     private val buttonStyle: ButtonStyle): (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    with(context) {
      // trimIndent strips the shared indentation and leaves two lines, for example "Pull 2 commits
      // from main" and "Push 3 commits to main".
      actionButton(id = GitActionId.GitPushNPull.id,
                   title = "Pull & Push",
                   description = """
                   Pull $incomingCount commits from $upstream
                   Push $outgoingCount commits to $upstream
                   """.trimIndent(),
                   style = buttonStyle.copy(decorations = buttonStyle.decorations.copy(overlaySize = 0.dp)))
    }
  }


}
