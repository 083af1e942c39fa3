/*
 * Flips byDirectory in the group-by settings inside a database change, keeping every other field
 * through copy. require throws IllegalArgumentException when exists() is false.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

internal class ToggleGroupByDirectory(
  private val settings: ChangesViewSettingsEntity,
) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    require(settings.exists())
    settings.groupBySettings = settings.groupBySettings.copy(byDirectory = !settings.groupBySettings.byDirectory)
  }
}
