package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import fleet.common.undo.UndoOperation
import fleet.kernel.plugins.PluginScope

/**
 * Undo and redo of a resolution: the text comes back through the editor's own undo, this puts the
 * recorded chunks out of or back into the resolved set.
 */
internal class UndoResolveOperation(private val pluginScope: PluginScope) : UndoOperation<ResolveOperationData> {
  /**
   * Undo and redo share the apply lambda; only the inner step differs.
   */
  override fun undo(data: ResolveOperationData): (ChangeScope) -> Unit =
    UndoResolveOperationApplyLambda(data, UndoResolveOperationUndoLambda(data))

  override fun redo(data: ResolveOperationData): (ChangeScope) -> Unit =
    UndoResolveOperationApplyLambda(data, UndoResolveOperationRedoLambda(data))
}
