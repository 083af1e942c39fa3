/*
 * Wraps a Git setting limited to fixed values: it registers a local settings key whose schema
 * accepts only those values' JSON strings, and maps the stored string back to one of the values.
 */
package fleet.git.frontend

import fleet.api.Os
import fleet.common.settings.SettingsKey
import fleet.common.settings.SettingsLocation
import fleet.frontend.document.querySettingsKey
import fleet.schema.common.ExactValueSchema

class GitOption(jsonKey: String, val default: GitOptionValue, vararg values: GitOptionValue) {
  internal val all = values.asList() + default

  val settingsKey =
    SettingsKey(jsonKey,
                default.json,
                supportContexts = false,
                location = SettingsLocation.LOCAL,
                schema = lazy {
                  ExactValueSchema(String::class) { all.map(GitOptionValue::json).toSet() }
                },
                operatingSystems = setOf(Os.Linux, Os.Windows, Os.Macos))

  fun querySettings(): GitOptionValue {
    val currentValue = querySettingsKey(settingsKey, null)
    // A stored string that is missing or matches no value gives the default instead of failing.
    return all.find { it.json == currentValue } ?: default
  }

}
