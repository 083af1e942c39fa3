package fleet.git.frontend

import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.jetbrains.rhizomedb.ChangeScope
import fleet.compose.theme.components.UiText
import fleet.frontend.layout.lastFocusedWindow
import fleet.git.protocol.VcsBranch
import fleet.kernel.plugins.PluginScope
import fleet.util.UID
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.readNonReactive
import noria.state
import noria.ui.components.createTextInputData
import noria.ui.events.HandlerScope

/**
 * Asks where to push a branch that has no upstream yet.
 */
internal fun ChangeScope.showSetRemoteDialog(repository: RepositoryEntity, branch: VcsBranch) {
  new(GitBranchSetRemoteDialog::class) {
    this.repository = repository
    this.branch = branch
    // The dialog opens in the window that last had focus.
    window = lastFocusedWindow()
  }
}

/**
 * The dialog: the remote (a choice only when there are several) and the name of the remote branch;
 * Push pushes the branch there and makes it its upstream.
 */
@Composable
internal fun NoriaContext.branchSetRemoteDialogView(pluginScope: PluginScope, dialog: GitBranchSetRemoteDialog) {
  val branch = dialog.branch
  val remotes = dialog.repository.remotes.map { it.name }
  // State is keyed by the dialog, so each dialog starts fresh. With no remotes the choice is
  // empty, and Push does nothing.
  val selectedRemote = state(dialog) { remotes.firstOrNull() ?: "" }
  // The remote branch name starts as the local branch's presentable name.
  val branchNameState = state(dialog) { createTextInputData(branch.presentable()) }
  val inputFocusRequester = state(dialog) { FocusRequester() }.readNonReactive()
  val onConfirm: (HandlerScope) -> Unit = {
    val name = branchNameState.readNonReactive().content.trim()
    val remote = selectedRemote.readNonReactive()
    if (name.isNotEmpty() && remote.isNotEmpty()) {
      pluginScope.launch {
        // from is the local refname, to is the remote, and setUpstream is the trimmed remote
        // branch name.
        pushBranch(dialog, GitCommand.Push(UID.random(), GitPushOptions(from = branch.refname, to = remote, setUpstream = name)))
      }
    }
  }
  UiText("Push '${branch.presentable()}' to a new remote branch")
  Row(content = BranchSetRemoteRowContent(remotes, selectedRemote, branchNameState, onConfirm, inputFocusRequester))
  Row(content = BranchSetRemoteButtons(pluginScope, dialog, branchNameState, onConfirm))
}
