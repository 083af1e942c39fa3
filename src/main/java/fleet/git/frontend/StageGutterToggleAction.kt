/*
 * Toggles whether one diff fragment is staged when its gutter checkbox is clicked. It computes the
 * new staged file text and checkbox state up front, records both speculatively in one change, then
 * submits a StageFile command to the repository with the same command id.
 */
package fleet.git.frontend

import andel.editor.substring
import fleet.compose.theme.components.checkbox.CheckboxState
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.util.UID

internal class StageGutterToggleAction(
  private val widget: StageGutterWidget,
  private val pluginScope: PluginScope,
) : Function0<Unit> {
  override fun invoke() {
    // Anything not fully checked gets staged; a checked fragment gets unstaged.
    val (newText, newState) = when {
      // With a staged diff, the working-copy fragment goes into the staged text; without one, it
      // goes into the head text, so staging builds on HEAD.
      widget.checkboxState != CheckboxState.Checked -> (when {
        widget.diff.stagedDiff != null -> replace(
          textFrom = widget.workingCopyText,
          rangeFrom = widget.stagedWorkingCopyRange,
          textTo = widget.stagedText!!,
          rangeTo = widget.stagedRangeAsLeft
        )
        else -> replace(
          textFrom = widget.workingCopyText,
          rangeFrom = widget.headWorkingCopyRange,
          textTo = widget.headText,
          rangeTo = widget.headRange
        )
      } to CheckboxState.Checked)
      else -> (run {
        val stagedText = widget.stagedText
        val stagedRange = widget.stagedRangeAsRight
        requireNotNull(stagedText) { "unstage with null staged content" }
        requireNotNull(stagedRange) { "unstage with null staged range" }
        val headText = widget.headText
        // Unstaging writes the fragment's head text over its range in the staged text, reverting
        // only this fragment.
        val replacement = substring(headText, widget.headRange)
        stagedText.edit(stagedText.replaceOperation(stagedRange.start, stagedRange.end, replacement)) to CheckboxState.Unchecked
      })
    }
    pluginScope.saga {
      val commandId = change {
        val commandId = UID.random()
        updateStagedSpeculativeState(widget.gitStatus.repo, widget.gitStatus,
                                     getNewFileStatusState(widget.fragmentsState, widget.fragmentIndex, newState),
                                     newText,
                                     commandId)
        // Replaces the whole speculative map with only this fragment's entry.
        widget.diff.speculativeFragmentsState = mapOf(widget.fragmentIndex to newState)
        commandId
      }
      // Reuses the id from the change, tying the command to the speculative state.
      widget.gitStatus.repo.submit(GitCommand.StageFile(commandId, widget.gitStatus.address, newText))
    }
  }
}
