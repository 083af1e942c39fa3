/*
 * Applied to a change scope, stores the held message on the single commit-message entity.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

class SetCommitMessage(private val message: String) : (ChangeScope) -> Unit
{
  override fun invoke(changeScope: ChangeScope) {
    GitCommitMessageEntity.single().setMessage(changeScope, message)
  }
}
