/*
 * Represents one file change in a commit as a GitDelta. It copies paths and status from the
 * wrapped diff delta and works out where to open the change: the first changed line on the right
 * side of the diff, or nothing for removed files or when the contents cannot be obtained.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import fleet.diff.frontend.DeltaLocation
import fleet.diff.frontend.getPath
import fleet.git.protocol.GitFileStatus
import fleet.kernel.plugins.PluginScope

data class GitCommitDelta(
    private val pluginScope: PluginScope,
    override val repository: RepositoryEntity,
    val parentChanges: GitRevisionChanges,
    private val delta: GitDiffDelta,
    val target: GitDiffTarget,
) : GitDelta {
  override val oldPath: FileAddress? = delta.oldPath
  override val newPath: FileAddress? = delta.newPath
  override val status: GitFileStatus = delta.status

  override suspend fun defaultNavigateLocation(): DeltaLocation? {
    return when (status) {
      GitFileStatus.Removed -> null
      else -> {
        // Prefer the already loaded contents of the parent changes, load the diff pair otherwise
        val (_, diffEditor, sideBySideDiff) = parentChanges.contents[getPath()]
                                              ?: loadDiffPair(pluginScope, repository, this)
                                              ?: return null
        val location = sideBySideDiff?.fragments?.firstOrNull()?.rightStartLine ?: 0
        // With no editor text there is nothing to show, so the whole result is null rather than a
        // location.
        DeltaLocation.TextAndLine(text = diffEditor?.diffEditor?.document?.text ?: return null, line = location)
      }
    }
  }
}
