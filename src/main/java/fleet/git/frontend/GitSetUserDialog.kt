/*
 * Shows the dialog that asks for a git user name and email, then stores them and continues the
 * commit. showSetUserDialog creates the entity with the worktrees and the last focused window.
 * setUserDialogView keeps both inputs and the global flag in state cells and hands them to the
 * column and the button row. setUserAndCommit writes the user, closes the dialog and only then
 * commits in the repositories it finds for those worktrees.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import com.jetbrains.rhizomedb.ChangeScope
import fleet.api.FileAddress
import fleet.compose.theme.components.UiText
import fleet.frontend.layout.DialogEntity
import fleet.frontend.layout.closeDialog
import fleet.frontend.layout.lastFocusedWindow
import fleet.git.protocol.VcsAuthor
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.StateCell
import noria.model.components.TextInputData
import noria.state
import noria.ui.events.HandlerScope

/**
 * The dialog that asks for the git user before a commit, when the repositories have none.
 */
interface GitSetUserDialogEntity : DialogEntity {
  /** Work trees of the repositories to commit in. */
  var worktrees: List<FileAddress>
}

internal fun showSetUserDialog(scope: ChangeScope, worktrees: List<FileAddress>) {
  scope.new(GitSetUserDialogEntity::class) {
    this.worktrees = worktrees
    window = lastFocusedWindow()
  }
}

@Composable
internal fun NoriaContext.setUserDialogView(pluginScope: PluginScope, dialog: GitSetUserDialogEntity) {
  // The state cells keep the typed values across recompositions; both inputs start empty and "Set
  // globally" starts off.
  val nameInput = state { TextInputData("") }
  val emailInput = state { TextInputData("") }
  val setGloballyState = state { false }
  UiText("Set Git User")
  // The handler lambda builds a SetAndCommitHandler from the current cells each time it runs, so
  // it reads the values at that moment.
  Column(content = ColumnContent(nameInput, { handlerScope, _ ->
    SetAndCommitHandler(pluginScope, nameInput, emailInput, setGloballyState, dialog)(handlerScope)
  }, emailInput, setGloballyState))
  Row(content = ButtonRowContent(pluginScope, dialog, nameInput, emailInput, setGloballyState))
}

/**
 * Writes the user to the repositories' git config (or the global one), closes the dialog and commits.
 */
internal fun setUserAndCommit(pluginScope: PluginScope, name: String, email: String, setGlobally: Boolean, dialog: GitSetUserDialogEntity) {
  val worktrees = dialog.worktrees
  val user = VcsAuthor(name.trim(), email.trim())
  // Input that is blank after trimming does nothing and leaves the dialog open; for example, name
  // "  " with any email.
  if (user.name.isEmpty() || user.email.isEmpty()) return
  pluginScope.launch {
    // Needs at least one worktree: the global config is written on the host of the first one,
    // otherwise each worktree gets its own config.
    if (setGlobally) setGitUserGlobally(worktrees.first().hostId, user)
    else worktrees.forEach { setGitUser(user, it) }
    // The dialog closes only after the user is written and before the commit starts.
    change { closeDialog(dialog) }
    // Worktrees whose repository cannot be found are left out of the commit.
    doCommit(pluginScope, worktrees.mapNotNull { it.findRepository() })
  }
}

/** Flips "Set globally" from the value shown. */
internal class SetGloballyToggle(private val setGloballyState: StateCell<Boolean>, private val setGlobally: Boolean) : (HandlerScope, Boolean) -> Unit {
  override fun invoke(scope: HandlerScope, checked: Boolean) {
    // The result depends only on the value captured when the view was built; for example, a shown
    // false becomes true.
    setGloballyState.value = !setGlobally
  }
}
