// Stand-in for the host editor's settings page: the order of settings in a group.
package fleet.frontend.ui.settings

import fleet.common.settings.SettingsKey
import fleet.frontend.HostRegistry
import fleet.frontend.settings.SettingsGroup
import fleet.frontend.settings.SettingsRegistrar

fun SettingsRegistrar.propertiesOrderForGroup(group: SettingsGroup, keys: List<SettingsKey<*>>) {
  HostRegistry.settingsOrder[group] = keys
}
