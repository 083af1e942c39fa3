/*
 * Renders a folder button with a "Select Folder" tooltip that opens a folder picker seeded from
 * the location text. A click starts a saga in pluginScope that reads the current location text and
 * resolves it through fsService. It then opens the dialog on the serving host with that folder as
 * the initial choice. When a folder is chosen, the location input is overwritten with its address,
 * and the failure state is set from validating that address. The dialog is then told to close.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import fleet.common.FsService
import fleet.common.topology.getServingHostId
import fleet.compose.theme.components.SmallGhostButton
import fleet.compose.theme.components.withTooltip
import fleet.frontend.fsd.showSelectFolderDialog
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.layout.WindowEntity
import fleet.frontend.util.ValidationError
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.NoriaContext
import noria.StateCell
import noria.model.components.TextInputData
import noria.readNonReactive
import noria.ui.components.createTextInputData
import noria.ui.events.HandlerScope

internal class SelectFolderTooltipContent(
    private val pluginScope: PluginScope,
    private val fsService: FsService,
    private val locationState: StateCell<TextInputData>,
    private val window: WindowEntity,
    private val locationFailureState: StateCell<String?>,
) : (NoriaContext) -> Unit {
    override fun invoke(context: NoriaContext) {
        context.withTooltip("Select Folder") {
            SmallGhostButton(icon = IconKeys.folder) {
                pluginScope.saga {
                    // An unresolvable location opens the dialog without a preselected folder
                    val initialFileAddress =
                        locationFileAddress(fsService, locationState.readNonReactive().content).getOrNull()
                    showSelectFolderDialog(
                        window,
                        initialFileAddress,
                        fsService.getServingHostId(),
                    ) { addr, previouslyAnnotatedWithValidationError: suspend (ValidationError?) -> Unit ->
                        locationState.update(selectedAddressUpdate(addr))
                        // Validation exceptions are caught into a Result, so a bad selection shows
                        // its message instead of escaping the saga, while a valid one clears the
                        // error to null.
                        locationFailureState.update(LocationErrorMessage(runCatching {
                            validateFileAddress(fsService, addr)
                        }))
                        ConfirmDialogCommand.CLOSE
                    }
                }
            }
        }
    }
}

/** Replaces the text of the location input with [address]. */
internal fun selectedAddressUpdate(address: FileAddress): (TextInputData) -> TextInputData = { createTextInputData(address.toString()) }
