// Stand-in for the host editor's settings registration: which settings a plug-in shows and how.
package fleet.frontend.settings

import fleet.common.settings.SettingsKey
import fleet.frontend.HostRegistry
import fleet.kernel.plugins.ContributionScope

data class SettingsGroup(val id: String, val name: String)

object SettingsGroups {
  val git = SettingsGroup("git", "Git")
}

enum class SettingsUnits { MILLISECONDS, SECONDS, MINUTES }

enum class SettingsDependencyAlignment { FROM_CHECKBOX_TO_TEXT_INPUT }

/** The setting is enabled only while [fromDependencyValue] holds for the value of [key]. */
class SettingsDependency<T>(
  val key: SettingsKey<T>,
  val fromDependencyValue: (T) -> Boolean,
  val alignment: SettingsDependencyAlignment? = null,
)

class SettingUiBuilder {
  var presentableName: String? = null
  var group: SettingsGroup? = null
  var units: SettingsUnits? = null
  var dependency: SettingsDependency<*>? = null
}

/** One registered setting (kept in HostRegistry.settings). */
class SettingBuilder<T>(val key: SettingsKey<T>) {
  val ui = SettingUiBuilder()
  fun ui(body: SettingUiBuilder.() -> Unit) = ui.body()

  /** Whether the setting can be changed now (its dependency holds). */
  @Suppress("UNCHECKED_CAST")
  val enabled: Boolean
    get() = (ui.dependency as SettingsDependency<Any?>?)?.let { it.fromDependencyValue(fleet.common.settings.querySettingsKey(it.key)) } ?: true
}

class SettingsRegistrar {
  fun <T> setting(key: SettingsKey<T>, body: SettingBuilder<T>.() -> Unit = {}) {
    fleet.common.settings.SettingsStore.register(key)
    HostRegistry.settings += SettingBuilder(key).apply(body)
  }
}

fun ContributionScope.settings(body: SettingsRegistrar.() -> Unit) = SettingsRegistrar().body()
