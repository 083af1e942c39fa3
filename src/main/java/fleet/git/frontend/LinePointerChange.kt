/*
 * When invoked, this starts an asynchronous change that calls changeDiffOnLine for one editor
 * line. It passes the stored diff, editor, line number and revertible flag, together with the
 * change scope and the plugin scope.
 */
package fleet.git.frontend

import fleet.common.document.EditorEntity
import fleet.diff.frontend.DocumentDiff
import fleet.diff.frontend.changeDiffOnLine
import fleet.kernel.plugins.PluginScope

internal class LinePointerChange(private val pluginScope: PluginScope,
                                 private val diff: DocumentDiff?,
                                 private val editorEntity: EditorEntity,
                                 private val lineNumber: Long,
                                 private val revertible: Boolean) : () -> Unit {
  override fun invoke() {
    pluginScope.changeAsync {
      // With a null diff the change still runs but does nothing.
      diff?.let {
        // The fifth argument is fixed to true, so only revertible differs between instances.
        changeDiffOnLine(
          this,
          it,
          editorEntity,
          lineNumber,
          true,
          pluginScope,
          revertible
        )
      }
    }
  }
}
