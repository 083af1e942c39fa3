/*
 * Runs an undo or redo step inside a database change. It finds the conflict by the saved address,
 * then that conflict's diff, and calls f only when the diff's id still matches the recorded one.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookupOne

internal class UndoResolveOperationApplyLambda(private val state: ResolveOperationData, private val f: (GitConflictDiffEntity) -> Unit) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    val conflict = lookupOne(ConflictEntity::address, state.address)
    if (conflict != null) {
      val conflictDiff = lookupOne(GitConflictDiffEntity::conflict, conflict)
      if (conflictDiff != null && conflictDiff.id == state.conflictId) {
        f(conflictDiff)
      }
    }
  }
}
