package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import androidx.compose.foundation.layout.Row
import fleet.api.FileAddress
import fleet.compose.theme.theme
import fleet.diff.frontend.ExpandedMap
import fleet.diff.frontend.deltasView
import fleet.diff.frontend.maybeEditorForDiff
import fleet.diff.frontend.newExpandedMap
import fleet.diff.frontend.patchEntry
import fleet.diff.frontend.path
import fleet.frontend.ui.db.durableState
import fleet.kernel.cascadeDelete
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.NoriaContext

/** View type of "Compare": the files that differ between a revision and a directory's state. */
const val gitDirectoryDiffTypeId: String = "gitDirectoryDiff"

/**
 * The changed files of a directory diff tab, each expandable into its side-by-side diff (loaded
 * when first expanded).
 */
internal fun NoriaContext.gitDirectoryDiffView(pluginScope: PluginScope, tab: GitDirectoryDiffTabEntity, changes: GitRevisionChanges) {
  // Kept per tab across sessions. It is null until the first render creates the map.
  val expandedMapCell = durableState(tab, "git.directoryDiff.expanded") { null as ExpandedMap? }
  val requested = durableState(tab, "git.directoryDiff.requested") { emptySet<FileAddress>() }
  val expandedMap = expandedMapCell.value
  // The view renders nothing until the map exists.
  if (expandedMap == null) {
    pluginScope.launch {
      // cascadeDelete ties the new map to the tab, so closing the tab deletes it.
      expandedMapCell.value = change { newExpandedMap(emptyList()).also { cascadeDelete(tab, it) } }
    }
    return
  }
  deltasView(
    changes.changes,
    tab,
    expandedMap,
    null,
    header = { delta: GitCommitDelta, _: Entity -> Row { PlaqueRowContent(null, pluginScope, delta.path, delta)(this) } },
    content = { delta: GitCommitDelta, _: Entity ->
    val content = changes.contents[delta.path]
    if (content == null) {
      // each file is loaded once; the diff pair is kept in the changes' contents
      if (delta.path !in requested.value) {
        // The path is marked before the launch, so a re-render while loading does not start a
        // second load.
        requested.update { it + delta.path }
        pluginScope.launch { loadDiffPair(pluginScope, tab.repository, delta) }
      }
      // Null while the pair loads. The view redraws once contents gets this path.
      null
    }
    else {
      // Either side may be null; maybeEditorForDiff then gets null for that side.
      val (old, new, diff) = content
      patchEntry(maybeEditorForDiff(pluginScope, old?.diffEditor, theme), maybeEditorForDiff(pluginScope, new?.diffEditor, theme), diff)
    }
  })
}
