// Stand-in for the host editor's frontend helpers: validation errors and the welcome screen.
package fleet.frontend.util

import fleet.dock.connectors.WelcomeScreenNavigationParams
import fleet.frontend.HostRegistry
import fleet.frontend.layout.WindowEntity
import kotlinx.coroutines.CoroutineScope

data class ValidationError(val message: String)

/** Opens the welcome screen on the given item: recorded for the launcher, which shows it drawn anew. */
fun launchWelcomeScreen(scope: CoroutineScope, window: WindowEntity?, params: WelcomeScreenNavigationParams) {
  HostRegistry.welcomeScreens += params
  noria.UiTree.forget(HostRegistry.WELCOME_KEY)
}
