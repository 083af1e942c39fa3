package fleet.git.frontend

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.CascadeDelete
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.lookup
import fleet.compose.theme.theme
import fleet.diff.frontend.ExpandedMap
import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.diff.frontend.PatchEntry
import fleet.diff.frontend.PatchEntryBuilder
import fleet.diff.frontend.editorForDiff
import fleet.diff.frontend.patchEntry
import fleet.diff.frontend.path
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.NoriaContext

/** View type of the "Changed Files" diff tab. */
const val gitChangesDiffTabViewType: String = "gitChangesDiff"

/** One open "Changed Files" tab: which files are expanded and what has the focus. */
interface GitDiffTabEntity : LegacyEntity {
  /**
   * The expanded state is deleted with the tab.
   */
  @CascadeDelete
  var expandedMap: ExpandedMap
  var deltaFocusedElement: GitDiffDeltaFocusElement?
}

/** Height of an editor line, for heights given in lines. */
private val editorLineHeight: Dp = 20.dp

/**
 * The side-by-side diff of one changed file: against HEAD, or against HEAD~1 for amended files and
 * while amending. Null until the file's diff pair is loaded (it is asked for here).
 */
internal fun NoriaContext.buildGitDiffPatchEntry(
  pluginScope: PluginScope,
  delta: GitDelta,
  fileStatus: FileStatusEntity?,
  diffTab: GitDiffTabEntity,
  settings: CommitSettings,
  amendState: GitAmendState?,
): PatchEntry? {
  // Deltas that are not GitChangesDelta always use the amend pair; changes-tab deltas use it only
  // while amend is set and an amend state exists.
  val amend = delta !is GitChangesDelta || (settings.amend && amendState != null)
  // A pair of the other kind for the same path does not count.
  val pair = lookup(DiffPair::address, delta.path).firstOrNull { if (amend) it is AmendDiffPair else it is HeadDiffPair }
  if (pair == null) {
    // Each call made while the pair is missing launches another creation; null is returned
    // meanwhile.
    pluginScope.launch {
      if (amend) createDiff<AmendDiffPair>(delta.path, delta.status, listOf(diffTab))
      else createDiff<HeadDiffPair>(delta.path, delta.status, listOf(diffTab))
    }
    return null
  }
  // set once both sides are loaded
  if (!pair.renderable) return null
  val documentDiff = pair.diff
  // Without a file status the plain builder is used.
  val builder = if (fileStatus != null) GitDiffPatchEntryBuilder(fileStatus, documentDiff, editorLineHeight, pluginScope) else PatchEntryBuilder()
  // Either editor may be absent, and the diff is null when documentDiff or its headDiff is.
  return patchEntry(pair.headEditor?.let { editorForDiff(pluginScope, it, theme) },
                    pair.workingCopyEditor?.let { editorForDiff(pluginScope, it, theme) },
                    documentDiff?.headDiff?.diff,
                    builder)
}
