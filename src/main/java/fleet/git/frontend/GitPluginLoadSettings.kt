/*
 * Builds a SettingsRegistrar extension lambda that registers the three Git pull policy settings
 * and the Git frontend settings, then fixes the display order of some keys in the git settings
 * group.
 */
package fleet.git.frontend

import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.settings.SettingsGroups
import fleet.frontend.settings.SettingsRegistrar
import fleet.frontend.ui.settings.propertiesOrderForGroup
import fleet.git.common.GitSettings

/**
 * Nothing runs at declaration; registration happens only when a SettingsRegistrar invokes this
 * lambda as its receiver.
 */
internal val gitPluginLoadSettings: SettingsRegistrar.() -> Unit =  {
    setting(gitPullAutoStashPolicy.settingsKey)
    setting(gitPullFastForwardPolicy.settingsKey)
    setting(gitPullRebasePolicy.settingsKey)

    setting(GitSettingsKeys.autoFetch, GitPluginLoadSettingAutoFetch)
    setting(GitSettingsKeys.autoSaveOnStage)
    setting(GitSettingsKeys.confirmPush, GitPluginLoadSettingConfirmPush)
    setting(GitSettingsKeys.confirmRevert, GitPluginLoadSettingConfirmRevert)
    setting(GitSettings.discoverGitManually)
    setting(GitSettingsKeys.fetchInterval, GitPluginLoadSettingFetchInterval)
    setting(GitSettingsKeys.userMapping)
    setting(GitSettingsKeys.enable3WayDiffView)

    propertiesOrderForGroup(
      SettingsGroups.git,
      listOf(
        GitSettingsKeys.autoFetch,
        GitSettingsKeys.fetchInterval,
        EditorRenderingSettingsKeys.showLineStatus,
        GitSettingsKeys.confirmPush,
        GitSettingsKeys.confirmRevert
      )
    )
  }
