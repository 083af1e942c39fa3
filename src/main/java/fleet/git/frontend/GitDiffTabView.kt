/*
 * Composable UI for a git diff tab: a header row with staging counts, a scrolling list of deltas,
 * a status bar for the focused element, the empty-interline stripe and the stage gutter checkbox.
 * gitDiffView builds one map from file address to file status. Both the delta list and the
 * per-delta renderer look up files in that map. Amended deltas whose file is already among the
 * current changes are dropped, so each file is shown once. The file ends with two plain helpers:
 * one computes a file's checkbox state from its fragment states, the other copies text between two
 * documents.
 */
package fleet.git.frontend

import andel.editor.substring
import andel.text.Text
import andel.text.TextRange

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.byEntityType

import fleet.api.FileAddress
import fleet.compose.foundation.defaultFocusOnEnter
import fleet.compose.runtime.CellConsumer
import fleet.compose.runtime.rememberCell
import fleet.compose.theme.components.checkbox.CheckboxState
import fleet.compose.theme.components.checkbox.TriStateCheckbox
import fleet.compose.theme.components.withTooltip
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.diff.frontend.deltaPlaqueModifier
import fleet.diff.frontend.makePatchEntryDeltaRenderer
import fleet.diff.frontend.path
import fleet.frontend.ui.components.StatusBar
import fleet.frontend.ui.db.dbCell
import fleet.kernel.plugins.PluginScope
import fleet.util.openmap.BoundedOpenMap

import noria.NoriaContext
import noria.ui.components.editor.EditorData
import noria.ui.core.boundary
import noria.ui.withModifier

/**
 * Renders the header plaque of a delta, filled with [fillColor].
 */
@Composable
internal fun NoriaContext.plaque(
  pluginScope: PluginScope,
  delta: GitDelta,
  fileStatus: FileStatusEntity?,
  fillColor: Color,
) = boundary {
  // The delta's path is what ties the plaque to its file; it is passed on to the row content
  // alongside the status.
  val fileAddress = delta.path

  Row(
    deltaPlaqueModifier(fillColor),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(4.dp),
  ) {
    // PlaqueRowContent returns a renderer that must be invoked with this RowScope to emit inside
    // the row.
    PlaqueRowContent(fileStatus, pluginScope, fileAddress, delta)(this)
  }
}

/**
 * Renders the diff of the current changes together with the amended changes not present among them.
 */
@Composable
fun NoriaContext.gitDiffView(pluginScope: PluginScope, diffTab: GitDiffTabEntity) {
  val changes = changes()
  // Partial counts as staged here, so statuses Checked, Partial and Unchecked give 2 staged out of
  // 3 changed files.
  val stagedFileStatuses = changes.count { it.toCheckboxState() != CheckboxState.Unchecked }
  val changedFiles = changes.size
  val changesByFileAddress = HashMap<FileAddress, FileStatusEntity>()
  // Filling the map inside map keeps it in step with the deltas; for a duplicated address both
  // deltas are kept but the map holds the later status.
  val changesDeltas = changes.map {
    changesByFileAddress[it.address] = it
    GitChangesDelta(it)
  }
  // Only loaded amend states are used, keyed by worktree; two states on one worktree leave just
  // the last in the map.
  val amendStateByRepository = byEntityType(GitAmendState::class).filter { it.isLoaded }.associateBy { it.repository.worktree }
  // Amended changes for a file already in the current changes are skipped, so that file is
  // rendered only from its current delta.
  val amendedDeltas = amendStateByRepository.values.flatMap { repo -> repo.changes }.filter {
    !changesByFileAddress.containsKey(it.path)
  }
  // Requires commit settings to be present; the non-null assertion throws if they are null.
  val settings = ChangesViewSettingsEntity.single().commitSettings!!
  val deltaFocusedElement = dbCell({ diffTab.deltaFocusedElement }, { diffTab.deltaFocusedElement = it })
  // Remembered so the same requester survives recomposition; the column's focus-on-enter and the
  // delta list share it, so entering the column focuses the list.
  val diffFocusRequester = remember {
    FocusRequester()
  }

  Column(Modifier.fillMaxWidth().defaultFocusOnEnter(diffFocusRequester), propagateMinConstraints = true) {

    Row(deltaPlaqueModifier(theme[ThemeKeys.editorBackground]).focusGroup(), verticalAlignment = Alignment.CenterVertically) {
      GitDiffHeaderRow(stagedFileStatuses, changedFiles, changes, pluginScope)(this)
    }


    // The cast assumes every delta passed in is a GitDelta; any other type throws
    // ClassCastException.
    val simpleDeltasRenderer = makePatchEntryDeltaRenderer { delta, editorData ->
      SimpleDeltasRenderer(pluginScope, changesByFileAddress, diffTab, settings, amendStateByRepository)(this, delta as GitDelta, editorData)
    }
    // weight(1f) gives the delta list all the height left after the header row.
    withModifier(Modifier.weight(1f).focusRequester(diffFocusRequester).focusGroup()) {
      GitDeltasContent(
        changesDeltas,
        amendedDeltas,
        diffTab,
        deltaFocusedElement,
        pluginScope,
        changesByFileAddress,
        simpleDeltasRenderer
      )(this)
    }
  }
}

/**
 * Renders the status bar of the focused delta or editor element; empty when nothing is focused.
 */
@Composable
fun NoriaContext.gitDiffStatusBar(focusElement: GitDiffDeltaFocusElement?) {
  StatusBar {
    if (focusElement != null) {
      // A separate cell is remembered for each focus kind, so delta and editor elements supply
      // their own widgets.
      val statusBarDataCell = when (focusElement) {
        is GitDiffDeltaFocusElement.Delta -> rememberCell { DeltaStatusBarDataCell(focusElement)(this) }
        is GitDiffDeltaFocusElement.EditorElement -> rememberCell { EditorStatusBarDataCell(focusElement)(this) }
      }
      CellConsumer(statusBarDataCell) { statusBarData ->
        Row(verticalAlignment = Alignment.CenterVertically) {
          Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier) {
            for (widget in statusBarData.widgets.leftWidgets) {
              widget()
            }
          }
          // Only the right group is padded, which sets the gap between the left and right widget
          // groups.
          Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(start = groupPadding)) {
            for (widget in statusBarData.widgets.rightWidgets) {
              widget()
            }
          }
        }
      }
    }
  }
}

/**
 * Paints the empty interline as one horizontal stroke across its width in the modified-diff
 * background colour; meta is not read.
 */
@Composable
fun NoriaContext.renderEmptyDiffInterline(interline: EmptyDiffInterline, meta: BoundedOpenMap<EditorData, Any>) {
  val backgroundColor = theme[ThemeKeys.gitDiffBackgroundModified]

  Canvas(Modifier.fillMaxSize()) {
    val paint = Paint().apply {
      this.color = backgroundColor
      style = PaintingStyle.Stroke
      // A stroke is centred on its line, so with y = 0 half of this width falls above the canvas
      // top.
      strokeWidth = EmptyDiffInterline.height.toPx()
    }

    drawIntoCanvas {
      it.drawLine(Offset.Zero, Offset(size.width, 0f), paint)
    }
  }
}

/**
 * Renders a gutter widget with a checkbox to add/remove from staging area.
 * */
@Composable
internal fun NoriaContext.renderStagedGutterWidget(
  pluginScope: PluginScope,
  widget: StageGutterWidget,
) {
  // The checkbox stays disabled while speculative fragment changes are pending or the git status
  // is busy, so clicks cannot overlap them.
  val hasSpeculativeStagedFragment = !widget.diff.speculativeFragmentsState.isEmpty()


  withTooltip("Add") {
    TriStateCheckbox(
      state = widget.checkboxState,
      onClick = {
        StageGutterToggleAction(widget, pluginScope)()
      },

      enabled = !widget.gitStatus.busy && !hasSpeculativeStagedFragment
    )
  }

}

// Computes the file checkbox state after the fragment at fragmentIndex takes newFragmentState
fun getNewFileStatusState(fragmentsState: List<CheckboxState>,
                          fragmentIndex: Int,
                          newFragmentState: CheckboxState): CheckboxState {
  val elementsCountToState = HashMap<CheckboxState, Int>()
  for (s in fragmentsState) {
    elementsCountToState[s] = elementsCountToState.getOrDefault(s, 0) + 1
  }
  // Works on a copy so the caller's list is untouched; an index outside the list throws
  // IndexOutOfBoundsException.
  val newFragmentsState = fragmentsState.toMutableList()
  newFragmentsState[fragmentIndex] = newFragmentState
  // For [Checked, Unchecked] with index 1 set to Checked the result is Checked; with index 1 set
  // to Partial it is Partial.
  return when {
    newFragmentsState.all { it == CheckboxState.Checked } -> CheckboxState.Checked
    newFragmentsState.all { it == CheckboxState.Unchecked } -> CheckboxState.Unchecked
    else -> CheckboxState.Partial
  }
}


/**
 * Reads the text of rangeFrom in textFrom and puts it in place of rangeTo in textTo, returning the
 * edited textTo; textFrom is only read.
 */
internal fun replace(textFrom: Text, rangeFrom: TextRange, textTo: Text, rangeTo: TextRange): Text {
  val text = textFrom.substring(rangeFrom)
  val op = textTo.replaceOperation(rangeTo.start, rangeTo.end, text)
  return textTo.edit(op)
}
