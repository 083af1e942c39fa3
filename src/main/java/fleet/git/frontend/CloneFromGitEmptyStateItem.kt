/*
 * Welcome-screen item under the git key that shows the clone form once a starting clone location
 * is known. A background effect keyed on the ship host reads the last saved location into
 * remembered state. Until then nothing is drawn, and without an FsService only a warning is
 * logged.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import fleet.compose.theme.LaunchedBackgroundEffect
import fleet.compose.theme.testData
import fleet.dock.connectors.CommonWelcomeScreenItemKeys
import fleet.dock.connectors.WelcomeScreenItemKey
import fleet.frontend.localPluginScope
import fleet.supervisor.api.WelcomeScreenItem
import fleet.supervisor.api.localShipHost

import fleet.util.logging.KLoggers
import noria.NoriaContext

private val logger = KLoggers.logger {}

class CloneFromGitEmptyStateItem : WelcomeScreenItem {
  override fun key(): WelcomeScreenItemKey.Custom = CommonWelcomeScreenItemKeys.git

  @Composable
  override fun NoriaContext.renderDetail(externalParams: Map<String, String>) {
    val shipHost = getCurrent(localShipHost)
    val fsService = getFsService(shipHost)
    if (fsService == null) {
      logger.warn { "Can't open a file dialog, no FsService found, please check your workspace setup" }
    } else {
      // Null means the lookup has not finished yet, so the form stays hidden until it is set.
      val lastLocationState = remember {
        mutableStateOf<CloneLocation?>(null)
      }
      // Reruns when shipHost changes, so each host resolves its own saved location.
      LaunchedBackgroundEffect(shipHost) {
        val lastLocation = LastGitCloneLocationEntity.byShipHost(shipHost)?.location
        if (lastLocation == null) {
          lastLocationState.value = CloneLocation.Default
        } else {
          // With a saved location present, a fleet folder under the user home is created before
          // the state is set; this is skipped when home is null.
          val fleetHome = fsService.userHome?.resolveChild("fleet")
          if (fleetHome != null) {
            fsService.createDirectoryAll(fleetHome)
          }
          lastLocationState.value = CloneLocation.UserDefined(lastLocation)
        }
      }

      val lastLocation = lastLocationState.value
      if (lastLocation != null) {
        val pluginScope = getCurrent(localPluginScope)
        Column(modifier = Modifier.testData(GitCloneWorkspaceEmptyStateTestDataKeys.appeared, Unit)) {
          CloneFromGitForm(lastLocation, pluginScope, fsService, shipHost)(this)
        }
      }
    }
  }

  /**
   * Default means no location was saved; UserDefined carries the stored path.
   */
  sealed class CloneLocation {
    data class UserDefined(val path: String) : CloneLocation()
    object Default : CloneLocation()
  }
}
