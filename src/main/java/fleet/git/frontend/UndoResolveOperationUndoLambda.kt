/*
 * Undo step for a resolve operation: removes the recorded fragments from the diff's resolved
 * fragments.
 */
package fleet.git.frontend

internal class UndoResolveOperationUndoLambda(private val data: ResolveOperationData) : (GitConflictDiffEntity) -> Unit {
  override fun invoke(conflictDiff: GitConflictDiffEntity) {
    conflictDiff.resolvedFragments = conflictDiff.resolvedFragments.removeAll(data.fragments)
  }
}
