// Stand-in for the host editor's file dialogs and file icons.
package fleet.frontend.fsd

import fleet.api.FileAddress
import fleet.api.HostId
import fleet.common.FsService
import fleet.common.fs.fsService
import fleet.frontend.HostRegistry
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.layout.WindowEntity
import fleet.frontend.util.ValidationError
import noria.model.ThemeKey

/** Icon of a file, named by its extension. */
fun FileAddress.fileIcon(): ThemeKey<String> =
  ThemeKey("icons.file." + toString().substringAfterLast('/').substringAfterLast('.', "none"))

@JvmName("fileIconOf")
fun fileIcon(fileAddress: FileAddress): ThemeKey<String> = fileAddress.fileIcon()

/** The file service of this machine. */
val localFsServiceOrNull: FsService? get() = fsService(HostId.local)

/**
 * The folder picker. The answer is the path set in HostRegistry.selectFolderAnswer (by the launcher or a
 * test); without one the dialog counts as cancelled. [onConfirm] gets the folder and may annotate it.
 */
suspend fun showSelectFolderDialog(
  window: WindowEntity?,
  initial: FileAddress?,
  hostId: HostId,
  onConfirm: suspend (FileAddress, suspend (ValidationError?) -> Unit) -> ConfirmDialogCommand,
) {
  val path = HostRegistry.selectFolderAnswer ?: return
  onConfirm(FileAddress(hostId, fleet.api.ProtocolPath.of(path))) { error -> HostRegistry.lastValidationError = error }
}
