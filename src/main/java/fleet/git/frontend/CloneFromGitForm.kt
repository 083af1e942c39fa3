/*
 * Builds a clone form inside a Compose column: a source URL input, a location input with a folder
 * picker and error popup, a row with the Clone action, and a progress block. Each input and
 * control is bound to a state cell created at the top of invoke. The same cells are handed to the
 * change handlers, the confirm action, the button row and the progress row, so what one of them
 * writes is what the others read. Cells are created before the components that take them, which is
 * why the progress and control cells appear just ahead of the button row.
 */
package fleet.git.frontend

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.common.FsService
import fleet.compose.foundation.overrideContextActions
import fleet.compose.theme.testData
import fleet.compose.theme.theme
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.layout.WindowEntity
import fleet.frontend.ui.components.validationErrorPopup
import fleet.frontend.ui.db.durableState
import fleet.frontend.ui.layout.window.localWindowEntity
import fleet.frontend.ui.triggers.GitActionId
import fleet.frontend.util.ValidationError
import fleet.kernel.plugins.PluginScope
import fleet.supervisor.api.ShipHostEntity

import noria.StateCell
import noria.state
import noria.model.buildAction
import noria.ui.withModifier
import noria.ui.components.PopupConstraints
import noria.ui.components.largeErrorTextInputStyle
import noria.ui.components.largeTextInputStyle
import noria.ui.components.textInput
import noria.ui.components.textInputModel
import noria.ui.core.focusNode

/**
 * Renders the clone form: source URL and location inputs, the clone controls
 * and, while a clone is running, its progress.
 */
internal class CloneFromGitForm(
    private val lastLocation: CloneFromGitEmptyStateItem.CloneLocation,
    private val pluginScope: PluginScope,
    private val fsService: FsService,
    private val shipHost: ShipHostEntity?,
) : Function1<ColumnScope, Unit> {

    /**
     * Called with the column scope each time the form is built. It reads the failure and progress
     * cells to choose styles and decide whether the progress block is shown.
     */
    override fun invoke(columnScope: ColumnScope) {
        with(columnScope) {
            val currentWindow: WindowEntity = getCurrent(localWindowEntity)

            // The source URL is kept per window
            val durableSourceState =
                durableState(currentWindow, "git clone source state", InitialSourceState)

            // Error flag for the source URL. A true value switches the source input to the error
            // style. The flag is shared with the change handler, the confirm action and the button
            // row.
            val sourceFailureCell: StateCell<Boolean> =
                state(init = InitialSourceFailure)

            // Location error message, where null means no error. Any non-null text both opens the
            // validation popup and switches the location input to the error style.
            val locationFailureCell: StateCell<String?> =
                state(init = InitialLocationFailure)

            // === Source URL ===
            UiText("Source URL")
            Spacer(Modifier.height(8.dp))

            // The change handler gets both failure cells, not only the source one, so an edit to
            // the URL can reach the location error as well.
            val sourceModel = textInputModel(
                durableSourceState,
                TextInputChanged(sourceFailureCell, locationFailureCell),
            )
            // The style is chosen from the flag's current value: true gives the large error style,
            // false the plain large style.
            val sourceStyle =
                if (read(sourceFailureCell)) largeErrorTextInputStyle()
                else largeTextInputStyle()

            textInput(
                sourceModel,
                Modifier
                    .focusGroup()
                    .width(540.dp)
                    .testData(GitCloneWorkspaceEmptyStateTestDataKeys.sourceTextInputFocus, focusNode),
                style = sourceStyle,
            )

            // Unlike the source, this cell is plain state keyed by the window and lastLocation,
            // not durableState. Its first value comes from InitialLocationState, built from
            // lastLocation and fsService.
            val locationState = state(
                currentWindow,
                lastLocation,
                init = InitialLocationState(lastLocation, fsService),
            )

            Spacer(Modifier.height(16.dp))

            // === Location ===
            UiText("Location")
            Spacer(Modifier.height(8.dp))

            // This handler receives only the location failure cell, so location edits affect only
            // the location error.
            val locationModel = textInputModel(
                locationState,
                LocationModelChange(locationFailureCell),
            )

            // Read once and used for both the popup and the style, so the two always agree.
            val errorText = read(locationFailureCell)
            val locationModifier = Modifier
                .width(540.dp)
                .focusGroup()
                .testData(GitCloneWorkspaceEmptyStateTestDataKeys.locationTextInputFocus, focusNode)
                .validationErrorPopup(
                    errorText?.let { ValidationError(it) },
                    Modifier.padding(top = 2.dp),
                    PopupConstraints.ParentWidth,
                )
            val locationStyle =
                if (errorText != null) largeErrorTextInputStyle()
                else largeTextInputStyle()

            // Location input with the validation error shown in a popup
            textInput(
                locationModel,
                locationModifier,
                trailingContent = SelectFolderTooltipContent(
                    pluginScope,
                    fsService,
                    locationState,
                    currentWindow,
                    locationFailureCell,
                ),
                style = locationStyle,
            )

            Spacer(Modifier.height(24.dp))

            // === Progress + control state ===
            val progressState: StateCell<String> =
                state(init = InitialProgress)

            // Shared by the confirm action, the button row and the progress row, which all receive
            // this same cell.
            val controlState =
                state(init = InitialControlState)

            // === Button row with the "Clone" action ===
            Row(
                modifier = Modifier.overrideContextActions(
                    arrayOf(
                        buildAction(
                            GitActionId.GitClone.id,
                            "Clone",
                            CloneFromGitConfirmAction(
                                controlState,
                                locationFailureCell,
                                sourceFailureCell,
                                pluginScope,
                                locationState,
                                fsService,
                                durableSourceState,
                                progressState,
                                shipHost,
                                currentWindow,
                            ),
                        ),
                    ),
                ),
                verticalAlignment = Alignment.CenterVertically,
                content = CloneButtonRow(
                    durableSourceState,
                    locationState,
                    controlState,
                    locationFailureCell,
                    sourceFailureCell,
                ),
            )

            // Progress is only shown while there is a progress line
            val progressLine = read(progressState)
            // With progressState at its empty initial value, the whole block is skipped, including
            // the spinner and the status line.
            if (progressLine.isNotEmpty()) {
                Spacer(Modifier.height(24.dp))
                Row(
                    modifier = Modifier.width(540.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                    content = CloneProgressRow(controlState, pluginScope, progressState),
                )
                Spacer(Modifier.height(8.dp))
                // The spinner gets the same 540 dp width as the inputs, so it lines up with them.
                withModifier(
                    Modifier.width(540.dp),
                    IndeterminateSpinner,
                )
                Spacer(Modifier.height(8.dp))
                // Shows the same text that was tested above, in the dimmed text colour from the
                // theme.
                UiText(progressLine, theme[ThemeKeys.textDimmed])
            }
        }
    }

}
