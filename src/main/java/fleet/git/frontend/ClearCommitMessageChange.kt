/*
 * Builds a change to run in a database change scope that sets the first property of the commit
 * settings to false and empties the stored commit message.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

internal class ClearCommitMessageChange(
  private val viewSettings: ChangesViewSettingsEntity,
  private val commitMessageHolder: GitCommitMessageEntity,
) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    // The `!!` throws if commitSettings is null; `copy(false)` replaces only its first property
    // and keeps the rest.
    viewSettings.commitSettings = viewSettings.commitSettings!!.copy(false)
    commitMessageHolder.setMessage(changeScope, "")
  }
}
