/*
 * Redo step for a resolve operation: adds the recorded fragments back into the diff's resolved
 * fragments.
 */
package fleet.git.frontend

internal class UndoResolveOperationRedoLambda(private val data: ResolveOperationData) : (GitConflictDiffEntity) -> Unit {
  override fun invoke(conflictDiff: GitConflictDiffEntity) {
    conflictDiff.resolvedFragments = conflictDiff.resolvedFragments.addAll(data.fragments)
  }
}
