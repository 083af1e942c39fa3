/*
 * Drives the revert-changes action. With an editor in context, the callback reverts that editor's
 * file content. Otherwise, if no repository is locked, the callback reverts the required file
 * statuses and files in the window. If neither case holds, no callback is registered.
 */
package fleet.git.frontend

import fleet.frontend.actions.windowEntity

import fleet.common.document.EditorEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.ContextFile
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.PresenterScope
import noria.model.Requirement

internal class RevertChangesPresenter(
    private val editorEntity: Requirement<EditorEntity?>,
    private val pluginScope: PluginScope,
    private val windowEntity: Requirement<WindowEntity?>,
    private val fileStatuses: Requirement<List<FileStatusEntity>>,
    private val files: Requirement<List<ContextFile>?>,
) : (PresenterScope) -> Unit {
    override fun invoke(presenterScope: PresenterScope) {
        val editor = presenterScope.getValue(editorEntity)
        // The editor branch wins even when some repository is locked, because the lock check is
        // only reached without an editor.
        when {
            editor != null -> {
                presenterScope.callback {
                    coroutineScope.launch {
                        revertFileContent(pluginScope, editor)
                    }
                }
            }
            // The lock state is read when invoke runs, not when the callback fires. An empty
            // repository collection passes this check.
            repositories().all { !it.locked } -> presenterScope.callback {
                coroutineScope.launch {
                    // The window falls back to the action context's window when the requirement
                    // resolves to null. A null file list stays null and is not replaced by an
                    // empty one.
                    val window = getValue(windowEntity) ?: actionContext.windowEntity
                    val fileStatus = getValue(fileStatuses)
                    val fileAddresses = getValue(files)?.map { it.fileAddress }
                    revert(window, fileStatus, fileAddresses)
                }
            }
        }
    }
}
