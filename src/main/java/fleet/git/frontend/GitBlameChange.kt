/*
 * Sets a blame entity's blame to its original blame edited by the operation, starting afresh on
 * each invocation.
 */
package fleet.git.frontend

import andel.operation.Operation
import com.jetbrains.rhizomedb.ChangeScope

internal class GitBlameChange(
  private val blame: GitBlameEntity,
  private val operation: Operation,
) : (ChangeScope) -> Unit {
  override fun invoke(scope: ChangeScope) {
    blame.blame = blame.originalBlame
      .edit(operation)
  }
}
