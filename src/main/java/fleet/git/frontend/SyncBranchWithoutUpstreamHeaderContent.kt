/*
 * Shows a padded multiline header whose annotated text comes from BranchHeaderLinksBuilder, given
 * whether remotes exist and the commit count, and turns clicks on its links into repository
 * actions. The link's tag picks the action, and each action gets the current action context with
 * this repository added under GitDataKeys.repositoryEntityKey. A click on any other tag, or on a
 * link that is not clickable, does nothing.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildThemedAnnotatedString
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.frontend.ui.gotoPanel.performGotoPanelAction
import fleet.frontend.ui.triggers.GitActionId
import fleet.kernel.plugins.PluginScope
import noria.model.performAction

internal class SyncBranchWithoutUpstreamHeaderContent(
  private val pluginScope: PluginScope,
  private val repository: RepositoryEntity,
  private val hasRemotes: Boolean,
  private val commitCount: Long,
) {
    operator fun BoxScope.invoke() {
        UiText(
          text = buildThemedAnnotatedString { BranchHeaderLinksBuilder(hasRemotes, commitCount)(this) },
          modifier = Modifier.padding(10.dp),
          style = NoriaParagraphStyle.multiline,
          onClickLink = {
              if ((it as? LinkAnnotation.Clickable)?.tag == "SELECT") {
                  // The SELECT tag opens the goto panel on the provider
                  // gitSelectRemoteBranchProviderId.
                  performGotoPanelAction(listOf(gitSelectRemoteBranchProviderId), pluginScope, actionContext.put(GitDataKeys.repositoryEntityKey, repository))
              }
              else if ((it as? LinkAnnotation.Clickable)?.tag == "PUSH") {
                  // The PUSH tag runs the GitPush action.
                  performAction(actionContext.put(GitDataKeys.repositoryEntityKey, repository), GitActionId.GitPush.id)
              }
          },
        )
    }
}
