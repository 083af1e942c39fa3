/*
 * Turns each Git delta into a diff patch entry. It looks up per-file and per-repository state in
 * maps fixed at construction and passes them to buildGitDiffPatchEntry.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.diff.frontend.PatchEntry
import fleet.diff.frontend.path
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext

internal class SimpleDeltasRenderer(
  private val pluginScope: PluginScope,
  private val changesByFileAddress: HashMap<FileAddress, FileStatusEntity>,
  private val diffTab: GitDiffTabEntity,
  private val settings: CommitSettings,
  private val amendStates: Map<FileAddress, GitAmendState>,
) : (NoriaContext, GitDelta, Entity) -> PatchEntry? {
  override fun invoke(context: NoriaContext, d: GitDelta, entity: Entity): PatchEntry? {
    return with(context) {
      // The file status is looked up by the delta's path, and the amend state by its repository
      // worktree. Either lookup gives null when no entry matches.
      buildGitDiffPatchEntry(pluginScope = pluginScope,
                             delta = d,
                             fileStatus = changesByFileAddress[d.path],
                             diffTab = diffTab,
                             settings = settings,
                             amendState = amendStates[d.repository.worktree])
    }
  }
}
