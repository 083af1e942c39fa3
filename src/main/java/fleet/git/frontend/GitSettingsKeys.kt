/*
 * Declares the Git frontend's settings keys with their defaults. Every key is stored locally,
 * takes no per-context values and applies on Linux, Windows and macOS. The defaults of
 * `autoSaveOnStage` and `enable3WayDiffView` are computed once, when this object is first
 * initialized.
 */
package fleet.git.frontend

import fleet.api.Os
import fleet.common.document.autoSaveSettingKey
import fleet.common.document.AutoSaveState
import fleet.common.isInternalMode
import fleet.common.settings.SettingsKey
import fleet.common.settings.SettingsLocation
import fleet.common.settings.querySettingsKey
import fleet.schema.common.ValueRangeSchema

object GitSettingsKeys {
  val autoFetch = SettingsKey<Boolean>("git.autoFetch", true, supportContexts = false, operatingSystems = setOf(Os.Linux, Os.Windows, Os.Macos), location = SettingsLocation.LOCAL)
  // Fetch interval must be at least 0.5, with no upper bound
  val fetchInterval = SettingsKey<Double>("git.fetchInterval", 15.0, supportContexts = false, operatingSystems = setOf(Os.Linux, Os.Windows, Os.Macos), location = SettingsLocation.LOCAL, schema = lazy { ValueRangeSchema(Double::class) { 0.5..Double.POSITIVE_INFINITY } })
  val confirmRevert = SettingsKey<Boolean>("git.revert.confirm", true, supportContexts = false, operatingSystems = setOf(Os.Linux, Os.Windows, Os.Macos), location = SettingsLocation.LOCAL)
  val confirmPush = SettingsKey<Boolean>("git.push.confirm", true, supportContexts = false, operatingSystems = setOf(Os.Linux, Os.Windows, Os.Macos), location = SettingsLocation.LOCAL)

  /**
   * An empty map is the default, so nothing is mapped until the user adds entries.
   */
  val userMapping: SettingsKey<Map<String, String>> = SettingsKey("git.user", emptyMap(), supportContexts = false, operatingSystems = setOf(Os.Linux, Os.Windows, Os.Macos), location = SettingsLocation.LOCAL)
  /**
   * The default is whatever the general auto-save setting returns at initialization, with a null
   * second argument; later changes to that setting do not update this default.
   */
  val autoSaveOnStage: SettingsKey<AutoSaveState> = SettingsKey("git.autoSaveOnStage", querySettingsKey(autoSaveSettingKey, null), supportContexts = false, operatingSystems = setOf(Os.Linux, Os.Windows, Os.Macos), location = SettingsLocation.LOCAL)

  /**
   * On by default only when `isInternalMode()` is true at initialization; otherwise it defaults to
   * false.
   */
  val enable3WayDiffView: SettingsKey<Boolean> = SettingsKey("git.enable3WayDiffView", isInternalMode(), supportContexts = false, operatingSystems = setOf(Os.Linux, Os.Windows, Os.Macos), location = SettingsLocation.LOCAL)
}
