/*
 * Registers the Git plugin's contributions with Fleet when the plugin loads and then starts its
 * background work. GitPlugin.load first sets up global entities, then registers goto-panel
 * provider factories, tab and view types, actions, renderers, settings, a notification category
 * and an editor stripe diff source. Only after all of that does it start version reporting, the
 * commercial-use checker, UI workers and Git watching. Most contributions receive the same
 * pluginScope, so they share that plugin scope.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.DbContext
import com.jetbrains.rhizomedb.impl.lookupImpl
import fleet.frontend.entityRenderer
import fleet.frontend.gutterWidgetRenderer
import fleet.frontend.interlineRenderer
import fleet.frontend.notifications.notificationCategory
import fleet.frontend.settings.SettingsDependency
import fleet.frontend.settings.SettingsDependencyAlignment
import fleet.frontend.settings.SettingsGroups
import fleet.frontend.settings.SettingsUnits
import fleet.frontend.settings.settings
import fleet.frontend.ui.editor.editorStripeDiff
import fleet.frontend.ui.gotoPanel.gotoProviderFactory
import fleet.git.common.registerGitReports
import fleet.git.common.startGitVersionReporting
import fleet.git.frontend.statistics.startCommercialUseChecker
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope

public class GitPlugin : Plugin<Unit> {

  /**
   * The key is the companion object, so every GitPlugin instance reports the same key.
   */
  override val key: Plugin.Key<Unit> = Companion

  override fun ContributionScope.load(pluginScope: PluginScope) {
    initializeGlobalEntities()

    // Each goto factory is registered under its own ID and built with the shared pluginScope.
    gotoProviderFactory(gitNewBranchFactoryID, GitNewBranchFactory(pluginScope))
    gotoProviderFactory(gitSelectRepoFactoryID, GitSelectRepoFactory(pluginScope))
    gotoProviderFactory(gitSelectRemoteBranchProviderId, GitSelectRemoteBranchProviderFactory(pluginScope))
    gotoProviderFactory(gitCompareWithBranchProviderId, GitCompareWithBranchProviderFactory(pluginScope))
    gotoProviderFactory(gitCompareWithCommitProviderId, GitCompareWithCommitProviderFactory(pluginScope))

    registerGitReports()

    registerUndoResolveOperation(pluginScope)

    registerGitChangesTabViewType(pluginScope)
    registerGitHistoryTabViewType(pluginScope)
    registerGitDiffTabViewType(pluginScope)
    registerGitCommitTabViewType(pluginScope)
    registerGitDirectoryViewType(pluginScope)

    registerGitActions(pluginScope)
    registerGitFileContextMenuActions()

    // Only the widget is passed on; the renderer ignores the lambda's other two arguments.
    gutterWidgetRenderer(StageGutterWidget::class) { widget, _, _ ->
      renderStagedGutterWidget(pluginScope, widget)
    }

    interlineRenderer(EmptyDiffInterline::class) { interline, meta ->
      renderEmptyDiffInterline(interline, meta)
    }

    entityRenderer(GitSetUserDialogEntity::class) { dialog, _ ->
      setUserDialogView(pluginScope, dialog)
    }
    entityRenderer(GitBranchSetRemoteDialog::class) { dialog, _ ->
      branchSetRemoteDialogView(pluginScope, dialog)
    }

    settings(gitPluginLoadSettings)
    notificationCategory(gitCategory)
    // Finds GitDocumentHeadDiff entities whose document matches the editor's document in the
    // thread-bound database, and flattens each match's headDiff.lineStatusDiff into the stripe
    // diff.
    editorStripeDiff { editorEntity ->
      lookupImpl(DbContext.threadBound.impl, GitDocumentHeadDiff::document, editorEntity.document, GitDocumentHeadDiff::class)
        .flatMap { headDiff -> headDiff.headDiff.lineStatusDiff }
    }

    // Background jobs start only after every registration above has been made.
    startGitVersionReporting()

    startCommercialUseChecker()

    startUiWorkers(pluginScope)
    watchGit(pluginScope)
  }

  public companion object : Plugin.Key<Unit>
}
