/*
 * Starts the Git revert action for a single file when its handler fires.
 */
package fleet.git.frontend

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.navigation.ContextFile
import fleet.frontend.navigation.ContextFileType
import fleet.frontend.ui.triggers.GitActionId
import noria.model.performAction
import noria.ui.events.HandlerScope

internal class RevertHandler(private val fileStatus: FileStatusEntity) : (HandlerScope) -> Unit {
  /**
   * The handler's action context gains two entries: the file address as a plain file under
   * FleetDataKeys.files, and the status entity under GitDataKeys.fileStatuses. Both lists hold
   * only this file.
   */
  override fun invoke(handlerScope: HandlerScope): Unit = performAction(
    context = handlerScope.actionContext.put(
      key = FleetDataKeys.files,
      value = listOf(ContextFile(file = fileStatus.address, fileType = ContextFileType.File))
    ).put(GitDataKeys.fileStatuses, listOf(fileStatus)),
    actionId = GitActionId.GitRevert.id
  )
}
