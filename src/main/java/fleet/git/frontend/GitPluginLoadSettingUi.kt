/*
 * Four function objects each set how one git setting appears in the settings UI: a display name
 * and the git group. The interval setting also shows its unit and depends on the auto-fetch flag.
 */
package fleet.git.frontend

import fleet.frontend.settings.SettingBuilder
import fleet.frontend.settings.SettingsDependency
import fleet.frontend.settings.SettingsDependencyAlignment
import fleet.frontend.settings.SettingsGroups
import fleet.frontend.settings.SettingsUnits

// How gitPluginLoadSettings shows the git settings that have their own name in the settings UI.

internal object GitPluginLoadSettingAutoFetch : (SettingBuilder<Boolean>) -> Unit {
  /**
   * Because invoke has an expression body, the value of ui must be Unit here to satisfy the
   * (SettingBuilder) -> Unit interface.
   */
  override fun invoke(setting: SettingBuilder<Boolean>) = setting.ui {
    presentableName = "Auto-fetch repositories"
    group = SettingsGroups.git
  }
}

internal object GitPluginLoadSettingConfirmPush : (SettingBuilder<Boolean>) -> Unit {
  override fun invoke(setting: SettingBuilder<Boolean>) = setting.ui {
    presentableName = "Show confirmation on push"
    group = SettingsGroups.git
  }
}

internal object GitPluginLoadSettingConfirmRevert : (SettingBuilder<Boolean>) -> Unit {
  override fun invoke(setting: SettingBuilder<Boolean>) = setting.ui {
    presentableName = "Show confirmation on revert"
    group = SettingsGroups.git
  }
}

internal object GitPluginLoadSettingFetchInterval : (SettingBuilder<Double>) -> Unit {
  override fun invoke(setting: SettingBuilder<Double>) = setting.ui {
    presentableName = "Auto-fetch interval"
    group = SettingsGroups.git
    units = SettingsUnits.MINUTES
    // fromDependencyValue passes the auto-fetch boolean through unchanged, so the interval input
    // follows whether auto-fetch is on.
    dependency = SettingsDependency(
      GitSettingsKeys.autoFetch,
      fromDependencyValue = { enabled: Boolean ->
        enabled
      },
      alignment = SettingsDependencyAlignment.FROM_CHECKBOX_TO_TEXT_INPUT
    )
  }
}
