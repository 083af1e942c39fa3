/*
 * Flips the amend flag of the commit settings inside a database change. require throws
 * IllegalArgumentException when exists() is false, and !! throws when commitSettings is null.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

internal class ToggleAmend(
  private val settings: ChangesViewSettingsEntity,
) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    require(settings.exists())
    val oldSettings = settings.commitSettings!!
    val newSettings = oldSettings.copy(amend = !oldSettings.amend)
    settings.commitSettings = newSettings
  }
}
