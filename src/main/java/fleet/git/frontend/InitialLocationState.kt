/*
 * Builds the starting content of the clone location text field from the last remembered location
 * choice.
 */
package fleet.git.frontend

import fleet.api.ProtocolPath
import fleet.api.Root
import fleet.common.FsService

import noria.model.components.TextInputData
import noria.ui.components.createTextInputData

internal class InitialLocationState(private val lastLocation: CloneFromGitEmptyStateItem.CloneLocation,private val fsService: FsService) : () -> TextInputData {
  override fun invoke(): TextInputData {
    return createTextInputData(initialContent=when (this@InitialLocationState.lastLocation) {
        // Default location: "fleet" under the user home, else the first file system root
        CloneFromGitEmptyStateItem.CloneLocation.Default -> (this@InitialLocationState.fsService.getUserHome()?.resolveChild("fleet")?:this@InitialLocationState.fsService.roots.firstOrNull()?.let{
          from: Root ->
          ProtocolPath(root=from, segments=emptyList())
        })?.joinToString()?:""
        is CloneFromGitEmptyStateItem.CloneLocation.UserDefined -> (this@InitialLocationState.lastLocation as CloneFromGitEmptyStateItem.CloneLocation.UserDefined).path
      })
  }
}
