package fleet.git.frontend

import andel.intervals.Interval
import andel.intervals.Intervals
import andel.intervals.mapValues
import andel.lines.GutterWidget
import andel.lines.Interline
import andel.lines.LineBasedHeight
import andel.text.Text
import andel.text.TextRange
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.checkbox.CheckboxState
import fleet.diff.SideBySideDiff
import fleet.diff.SideBySideDiffFragmentType
import fleet.diff.frontend.fromChar
import fleet.diff.leftEditRange
import fleet.diff.rightEditRange

/**
 * The stage checkbox of one hunk (fragment [fragmentIndex] of the document's head diff), with the
 * texts and ranges that staging or unstaging it needs.
 */
internal data class StageGutterWidget(
  val diff: GitDocumentDiff,
  val gitStatus: FileStatusEntity,
  val checkboxState: CheckboxState,
  val fragmentsState: List<CheckboxState>,
  val fragmentIndex: Int,
  val workingCopyText: Text,
  val headText: Text,
  val stagedText: Text?,
  /** The hunk in the head text. */
  val headRange: TextRange,
  /** The hunk in the working copy, by the head diff. */
  val headWorkingCopyRange: TextRange,
  /** The hunk in the working copy, by the staged diff (the head one when there is none). */
  val stagedWorkingCopyRange: TextRange,
  /** The hunk in the staged text, as the left side of the staged diff. */
  val stagedRangeAsLeft: TextRange,
  /** The hunk in the staged text (the same range). */
  val stagedRangeAsRight: TextRange?,
) : GutterWidget

/** A thin mark in the working copy where a hunk deleted lines. */
class EmptyDiffInterline(val lineHeight: LineBasedHeight, val fragmentIndex: Int, val checkboxState: CheckboxState) : Interline {
  /**
   * fragmentIndex is zero-based and shown one-based, so index 0 prints "hunk 1".
   */
  override fun toString() = "EmptyDiffInterline(hunk ${fragmentIndex + 1} deleted, $checkboxState)"

  companion object {
    val height: Dp = 2.dp
  }
}

/** Space between the status bar's widget groups. */
internal val groupPadding: Dp = 8.dp

/**
 * Stage state of each head diff hunk: Unchecked where the index has the head's text, Checked where
 * it has the working copy's, Partial otherwise. A pending toggle overrides its hunk.
 */
internal fun FileStatusEntity.getStageCheckboxesState(diff: GitDocumentDiff): List<CheckboxState> {
  // The whole file's stage state, used for every hunk only while no staged diff is known.
  val fileState = toCheckboxState()
  val stagedFragments = diff.stagedDiff?.diff?.fragments
  return diff.headDiff.diff.fragments.indices.map { index ->
    diff.speculativeFragmentsState[index] ?: when {
      // no index text differing from HEAD is known: the file's own state stands for every hunk
      stagedFragments == null -> if (fileState == CheckboxState.Checked) CheckboxState.Checked else CheckboxState.Unchecked
      // A missing entry counts as not MODIFIED, so the hunk is Unchecked because the index still
      // has the head text there.
      diff.headStagedFragmentsDiff.getOrNull(index) != SideBySideDiffFragmentType.MODIFIED -> CheckboxState.Unchecked
      // The staged diff's fragments are read at the head diff's index. An UNCHANGED one means the
      // index already equals the working copy for this hunk.
      stagedFragments.getOrNull(index)?.type == SideBySideDiffFragmentType.UNCHANGED -> CheckboxState.Checked
      else -> CheckboxState.Partial
    }
  }
}

/**
 * Offset of the first character of the zero-based line in text.
 */
private fun lineStart(text: Text, line: Long): Long = fromChar(line, text.lines(), text)

/** Offsets (start of the hunk's first working copy line) of the hunks with working copy lines, by fragment index. */
internal fun stageButtonGutterWidgets(diff: SideBySideDiff, text: Text): Intervals<Long, Int> =
  Intervals.fromIntervals(diff.fragments.withIndex()
                            .filter { (_, f) -> f.type != SideBySideDiffFragmentType.UNCHANGED }
                            .map { (i, f) -> lineStart(text, f.rightStartLine).let { Interval(it, it, i) } })

/** Offsets of the hunks that only deleted lines, by fragment index. */
internal fun deletedAndEmptyInterlines(diff: SideBySideDiff, text: Text): Intervals<Long, Int> =
  Intervals.fromIntervals(diff.fragments.withIndex()
                            .filter { (_, f) -> f.type != SideBySideDiffFragmentType.UNCHANGED && f.rightLineCount == 0L }
                            .map { (i, f) -> lineStart(text, f.rightStartLine).let { Interval(it, it, i) } })

/**
 * index must be a valid head diff fragment index, or fragments[index] throws. The staged diff and
 * checkbox list may be shorter.
 */
private fun stageGutterWidget(index: Int, status: FileStatusEntity, diff: GitDocumentDiff, checkboxes: List<CheckboxState>): StageGutterWidget {
  val workingCopyText = diff.document.text
  val headText = diff.headDiff.oldDocument.text
  val headFragment = diff.headDiff.diff.fragments[index]
  // A hunk with no state in checkboxes counts as Unchecked.
  val checkboxState = checkboxes.getOrElse(index) { CheckboxState.Unchecked }
  val stagedDiff = diff.stagedDiff
  // Null when there is no staged diff or it has fewer fragments; then the head fragment stands in
  // below.
  val stagedFragment = stagedDiff?.diff?.fragments?.getOrNull(index)
  // Without a staged diff the index holds the working copy's text (all staged) or the head's.
  val stagedText = stagedDiff?.oldDocument?.text ?: if (checkboxState == CheckboxState.Checked) workingCopyText else headText
  // The hunk's range in the index text. Without a staged fragment, a Checked hunk is taken from
  // the working copy and any other hunk from the head text, matching the stagedText fallback
  // above.
  val stagedRange = stagedFragment?.leftEditRange(stagedText)
                    ?: if (checkboxState == CheckboxState.Checked) headFragment.rightEditRange(workingCopyText) else headFragment.leftEditRange(headText)
  return StageGutterWidget(
    diff = diff,
    gitStatus = status,
    checkboxState = checkboxState,
    fragmentsState = checkboxes,
    fragmentIndex = index,
    workingCopyText = workingCopyText,
    headText = headText,
    stagedText = stagedText,
    headRange = headFragment.leftEditRange(headText),
    headWorkingCopyRange = headFragment.rightEditRange(workingCopyText),
    stagedWorkingCopyRange = (stagedFragment ?: headFragment).rightEditRange(workingCopyText),
    stagedRangeAsLeft = stagedRange,
    stagedRangeAsRight = stagedRange,
  )
}

/**
 * Builds one stage widget per offset of stageWidgets. Each value is a head diff fragment index.
 */
internal fun convertToStageButtonGutterWidgets(
  stageWidgets: Intervals<Long, Int>,
  status: FileStatusEntity,
  diff: GitDocumentDiff,
  checkboxes: List<CheckboxState>,
): Intervals<Long, GutterWidget> =
  // a partly staged file gets its checkboxes once its index content is loaded
  if (diff.stagedDiff == null && status.toCheckboxState() == CheckboxState.Partial) Intervals.empty()
  else stageWidgets.mapValues { index -> stageGutterWidget(index, status, diff, checkboxes) as GutterWidget }

/**
 * Deleted-lines marks carry their hunk's checkbox state. A missing state counts as Unchecked.
 */
internal fun convertToDeletedAndEmptyInterlines(
  interlines: Intervals<Long, Int>,
  status: FileStatusEntity,
  diff: GitDocumentDiff,
  emptyHeight: LineBasedHeight,
  checkboxes: List<CheckboxState>,
): Intervals<Long, Interline> =
  interlines.mapValues { index -> EmptyDiffInterline(emptyHeight, index, checkboxes.getOrElse(index) { CheckboxState.Unchecked }) as Interline }
