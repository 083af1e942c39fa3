/*
 * Renders a commit's diff tab as a full-size focus group listing each changed file. Every delta
 * gets a plaque row header and a body that shows a patch entry once its contents are in
 * changes.contents. The two sides of that entry are memoized editors. When contents are missing, a
 * saga is started to load them and the body stays empty. A file whose original side has a revision
 * stores a blameable editor in the shared blameableEditorCell, and the outer box puts the cell's
 * current value into its focus data.
 */
package fleet.git.frontend

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier

import com.jetbrains.rhizomedb.Entity

import fleet.compose.foundation.focusData
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.launchOnce
import fleet.compose.theme.theme
import fleet.diff.frontend.deltasView
import fleet.diff.frontend.maybeEditorForDiff
import fleet.diff.frontend.patchEntry
import fleet.diff.frontend.path
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga

import noria.StateCell
import noria.memo

internal class GitCommitTabBoxContent(
  private val blameableEditorCell: StateCell<GitBlameableEditor?>,
  private val changes: GitRevisionChanges,
  private val commitTab: GitRevisionDiffTabEntity,
  private val pluginScope: PluginScope,
) : (BoxScope) -> Unit {
  override fun invoke(boxScope: BoxScope) {
    with(boxScope) {
      // While the cell holds null, letIfNotNull leaves the modifier unchanged, so no blameable
      // editor key appears in the focus data.
      Box(
        modifier = Modifier
          .letIfNotNull(read(blameableEditorCell)) { modifier, currentShownCommit ->
            modifier.focusData { put(GitDataKeys.blameableEditor, currentShownCommit) }
          }
          .fillMaxSize()
          .background(theme[ThemeKeys.editorBackground])
          .focusGroup(),
        propagateMinConstraints = true
      ) {
        deltasView(
          changes = changes.changes,
          cellWithRevisionTab = commitTab,
          expandedMapUnique = commitTab.expandedMap,
          null,
          { delta: GitCommitDelta, _: Entity -> Row { PlaqueRowContent(null, pluginScope, delta.path, delta)(this) } }
        ) { delta: GitCommitDelta, _: Entity ->
          val commitFileData = changes.contents[delta.path]
          // The destructured triple is the original side, the changed side and the diff result, in
          // that order; either side may be null.
          commitFileData?.let { (original, changed, diffResult) ->
            // Only the original side has a revision that can be blamed
            if (original?.revision != null) {
              // Each rendered file with a blameable original writes the same cell, so the cell
              // holds whichever of these writes ran last.
              launchOnce {
                blameableEditorCell.value = GitBlameableEditor(commitTab, original)
              }
            }

            // memo keeps each side's editor across renders instead of building a new one on every
            // pass.
            val myOriginal = memo {
              maybeEditorForDiff(pluginScope, original?.diffEditor, theme)
            }
            val myChanged = memo {
              maybeEditorForDiff(pluginScope, changed?.diffEditor, theme)
            }
            patchEntry(myOriginal, myChanged, diffResult)
          } ?: run {
            // Contents are not loaded yet: request them and show no entry for now
            pluginScope.saga(commitTab, commitTab.repository) {
              loadDiffTabContent(pluginScope, commitTab, emptyMap())
            }
            // Null means this delta shows no patch entry until the loaded contents appear in
            // changes.contents.
            null
          }
        }
      }
    }
  }
}

/** [f] applied to this modifier and [value], or this modifier when [value] is null. */
internal fun <T : Any> Modifier.letIfNotNull(value: T?, f: (Modifier, T) -> Modifier): Modifier =
  if (value != null) f(this, value) else this
