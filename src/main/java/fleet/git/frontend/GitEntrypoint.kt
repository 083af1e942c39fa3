/*
 * Sets up the Git frontend's global entities when the plugin contributes. It registers three
 * entity types, then creates providers for the gutter, VCS status, the welcome screen, terminal
 * preprocessing and diff trimming.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.lookupOne
import fleet.frontend.VcsStatusProviderEntity
import fleet.frontend.ui.editor.GitGutterProviderEntity
import fleet.git.common.RepositoryDiscoveryState
import fleet.git.common.SharedRepositoryEntity
import fleet.kernel.plugins.ContributionScope
import fleet.supervisor.api.WelcomeScreenItemExtensionEntity
import fleet.dock.connectors.CommonWelcomeScreenItemKeys

internal fun ContributionScope.initializeGlobalEntities() {
  register(LastGitCloneLocationEntity)
  register(SharedRepositoryEntity)
  register(RepositoryDiscoveryState)
  new(GitGutterProviderEntity::class) {
    gitGutterProvider = GitBlameGutterExtenderProviderImpl()
  }
  new(VcsStatusProviderEntity::class) {
    // Resolves the VCS status from the file status entity stored for the address, if any
    provider = { path ->
      lookupOne(FileStatusEntity::address, path)?.let {
        // This also yields null when the stored entity has no simple status, so that address
        // reports no VCS status.
        it.toSimpleStatus()?.toVcsStatus()
      }
    }
  }
  new(WelcomeScreenItemExtensionEntity::class) {
    key = CommonWelcomeScreenItemKeys.git
    item = CloneFromGitEmptyStateItem()
  }
  new(GitTerminalPreprocessor::class)
  new(DiffIgnoredLinesForTrimProvider::class)
}
