package fleet.git.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique
import fleet.diff.ThreeSideDiff
import fleet.diff.ThreeSideDiffSide
import fleet.diff.frontend.DiffEditorEntity
import fleet.diff.frontend.MarkupColors
import kotlinx.collections.immutable.PersistentSet

/**
 * The three-way view of one conflicted file: the editors of ours, base, theirs and the result, the
 * conflict chunks (baseDiff) and the current diff of the result against both sides (resultDiff).
 */
interface GitConflictDiffEntity : LegacyEntity {
  /**
   * One diff entity per conflict; deleting the conflict deletes it.
   */
  @Unique
  @CascadeDeleteBy
  var conflict: ConflictEntity

  var leftEditor: DiffEditorEntity
  var baseEditor: DiffEditorEntity
  var rightEditor: DiffEditorEntity
  var resultEditor: DiffEditorEntity

  /**
   * The conflict chunks of ours, base and theirs; the BASE side follows the result text.
   */
  var baseDiff: ThreeSideDiff
  var resultDiff: ThreeSideDiff

  /**
   * Colors and side of each chunk of baseDiff, by index.
   */
  var fragmentsMeta: List<GitConflictFragmentMeta>

  /**
   * Indices of the chunks of baseDiff that are resolved.
   */
  var resolvedFragments: PersistentSet<Int>

  /**
   * The part of the view whose editor has the focus, if any.
   */
  var partEditor: DiffPartEditor?
}

/**
 * How one conflict chunk is drawn and resolved: diffSide is the side that changed it (BASE when both
 * did), autoResolvable tells whether it merges without a conflict.
 */
data class GitConflictFragmentMeta(
  val colors: MarkupColors,
  val resolvedColors: MarkupColors,
  val diffSide: ThreeSideDiffSide,
  val leftEqRight: Boolean,
  val autoResolvable: Boolean,
)

/**
 * The parts of a diff view that hold an editor.
 */
sealed interface DiffPartEditor {
  /**
   * Left, Middle and Right name the three panes of the three-way view.
   */
  enum class ThreeWayEditors : DiffPartEditor { Left, Middle, Right }
}

/**
 * After chunk baseFragmentIndex of the result got resultLinesCount lines, its BASE side takes that
 * count and the BASE lines of the chunks below it move by the difference.
 */
internal fun GitConflictDiffEntity.applyPatchToBaseDiff(fragmentsMeta: List<GitConflictFragmentMeta>, baseFragmentIndex: Int, resultLinesCount: Int) {
  val fragments = baseDiff.__fragments
  // baseFragmentIndex must be a valid chunk index, or this throws.
  val patched = fragments[baseFragmentIndex]
  // Example: the BASE side had 3 lines and the result now has 5, so delta is 2.
  val delta = resultLinesCount - patched.linesCount(ThreeSideDiffSide.BASE)
  // BASE is the right side of leftToBase and the left side of baseToRight, so both take the new
  // count.
  fragments[baseFragmentIndex] = patched.copy(
    leftToBase = patched.leftToBase.copy(rightLineCount = resultLinesCount.toLong()),
    baseToRight = patched.baseToRight.copy(leftLineCount = resultLinesCount.toLong()),
  )
  // Only the chunks below move, each by delta (2 in the example); the loop stops at the shorter of
  // fragments and fragmentsMeta.
  for (i in baseFragmentIndex + 1 until minOf(fragments.size, fragmentsMeta.size)) {
    val f = fragments[i]
    fragments[i] = f.copy(
      leftToBase = f.leftToBase.copy(rightStartLine = f.leftToBase.rightStartLine + delta),
      baseToRight = f.baseToRight.copy(leftStartLine = f.baseToRight.leftStartLine + delta),
    )
  }
}
