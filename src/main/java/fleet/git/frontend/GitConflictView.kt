/*
 * Renders the three-pane Git conflict view for a file. It first finds the conflict's diff entity,
 * creating it asynchronously and showing a delayed spinner until it exists. It then lays out left,
 * middle and right editors side by side, with sticky accept menus over the outer panes, buttons
 * over the middle pane, and an optional mark-as-resolved popup. The three panes share a horizontal
 * scroll triple, one interline host key and one ResultEditorFocus cell that accept actions use to
 * request focus. Side labels come from the repository's in-progress operation and name a branch
 * when a commit's oid matches one.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookupOne

import fleet.api.FileAddress
import fleet.compose.theme.Edge
import fleet.compose.theme.density
import fleet.compose.theme.launchOnce
import fleet.compose.theme.theme
import fleet.compose.theme.components.Delayed
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.Spinner
import fleet.compose.theme.keys.ThemeKeys
import fleet.diff.ThreeSideDiffSide
import fleet.diff.frontend.DiffSideEditor
import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.diff.frontend.deltaPlaqueModifier
import fleet.diff.frontend.plaqueHeight
import fleet.diff.frontend.splitScollState3
import fleet.diff.frontend.sticky
import fleet.git.protocol.VcsBranch
import fleet.git.protocol.VcsCommit
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.util.enumSetOf

import noria.NoriaContext
import noria.StateCell
import noria.memo
import noria.state
import noria.ui.components.editor.InterlineHostKey
import noria.ui.components.editor.createInterlineHostId

@Composable
fun NoriaContext.renderConflict(
  pluginScope: PluginScope,
  address: FileAddress,
  focusedElement: StateCell<GitDiffDeltaFocusElement?>?,
  deltaPlaqueHeight: Dp,
) {
  val conflict = address.conflict
  val conflictDiffEntity = conflict?.let { lookupOne(GitConflictDiffEntity::conflict, it) }
  if (conflictDiffEntity != null) {
    // The three side editors come back as left, base, right, and base is passed as the middle
    // pane.
    val (left, base, right) = memo { makeConflictPatchEntry(pluginScope, conflictDiffEntity) }
    gitConflictView(pluginScope, conflictDiffEntity, left, base, right, focusedElement, deltaPlaqueHeight)
  }
  else {
    // the diff entity is created asynchronously; a delayed placeholder is shown meanwhile
    launchOnce {
      conflict?.let { createConflictDiffEntity(pluginScope, it) }
    }
    Delayed {
      Spinner()
    }
  }
}

internal fun StateCell<ResultEditorFocus>.setNeedFocus(needFocus: Boolean) {
  // The first field is ORed, so once true it stays true, while the second takes needFocus
  // directly: (false,false) with true becomes (true,true), and (true,true) with false becomes
  // (true,false).
  update { s -> s.copy(s.focused || needFocus, needFocus) }
}

@Composable
private fun NoriaContext.gitConflictView(
  pluginScope: PluginScope,
  conflictDiff: GitConflictDiffEntity,
  left: DiffSideEditor,
  middle: DiffSideEditor,
  right: DiffSideEditor,
  focusedElement: StateCell<GitDiffDeltaFocusElement?>?,
  deltaPlaqueHeight: Dp,
) {
  val stickyButtonsHeight = plaqueHeight

  // The sticky offset is an integer pixel count (AcceptButtons takes yoff as Int), so the Dp
  // plaque height is rounded through the current density.
  val stickyButtonsOffset = with(density) { deltaPlaqueHeight.roundToPx() }
  val stickyButtonsModifier = deltaPlaqueModifier(
    color = theme[ThemeKeys.EditorBackground],
    borders = enumSetOf(Edge.Bottom),
    cornerRadius = 12.dp
  )

  // Editor content is pushed down by both the delta plaque and the sticky button row so neither
  // covers the first lines.
  val editorOffset = deltaPlaqueHeight + stickyButtonsHeight
  val sidePadding = 16.dp

  val hscrolls = splitScollState3()

  // A Row measures each unweighted child against the width still left, so the left pane takes 1/3,
  // the middle takes 1/2 of the remaining 2/3 (another 1/3), and the right box gets the rest.
  val leftMiddleSplitState = state { 1f / 3 }
  val middleRightSplitState = state { 1f / 2 }

  // One key is created here and passed to all three panes.
  val interlineHostKey = InterlineHostKey(createInterlineHostId())

  val resultFocusState = state { ResultEditorFocus(false, false) }

  Box {
    val (leftScroll, middleScroll, rightScroll) = hscrolls
    Row {
      Box(Modifier.fillMaxWidth(read(leftMiddleSplitState))) {
        // Only the left pane receives focusedElement; the middle and right panes get null.
        diffSideView(left, leftScroll, interlineHostKey, editorOffset, sidePadding, focusedElement)
        AcceptButtons(pluginScope, conflictDiff, stickyButtonsModifier, stickyButtonsOffset,
                      ourSideLabel(conflictDiff.conflict.repository), ThreeSideDiffSide.LEFT, resultFocusState)
      }
      Box(Modifier.fillMaxWidth(read(middleRightSplitState))) {
        diffSideView(middle, middleScroll, interlineHostKey, editorOffset, sidePadding, null)
        // StickyButtonsLambda returns a BoxScope extension, which is invoked with this box as
        // receiver.
        StickyButtonsLambda(conflictDiff, stickyButtonsOffset, stickyButtonsModifier, pluginScope, resultFocusState)(this)
      }
      Box {
        diffSideView(right, rightScroll, interlineHostKey, editorOffset, sidePadding, null)
        AcceptButtons(pluginScope, conflictDiff, stickyButtonsModifier, stickyButtonsOffset,
                      theirsSideLabel(conflictDiff.conflict.repository), ThreeSideDiffSide.RIGHT, resultFocusState)
      }
    }

    // offer to mark the file as resolved while the popup has not been closed
    lookupOne(GitConflictMarkResolvedPopup::conflict, conflictDiff)
      ?.takeIf { !it.closed }
      ?.let { popup -> MarkAsResolvedPopup(pluginScope, popup, conflictDiff, deltaPlaqueHeight) }
  }
}

@Composable
internal fun BoxScope.MarkAsResolvedPopup(
  pluginScope: PluginScope,
  popup: GitConflictMarkResolvedPopup,
  conflictDiff: GitConflictDiffEntity,
  yoff: Dp,
) {
  sticky(detachChildren = true) {
    Box(
      modifier = Modifier
        .padding(horizontal = 16.dp, vertical = yoff + plaqueHeight + 20.dp)
        .fillMaxWidth(),
      contentAlignment = Alignment.Center
    ) {
      MarkAsResolvedPopupContent(conflictDiff, pluginScope, popup)(this)
    }
  }
}

@Composable
internal fun BoxScope.AcceptButtons(pluginScope: PluginScope, conflictDiff: GitConflictDiffEntity, modifier: Modifier, yoff: Int, label: String, side: ThreeSideDiffSide, resultEditorFocus: StateCell<ResultEditorFocus>) {
  val actions = buildList<MenuItem> {
    add(MenuItem.Action(
      label = "Accept All from $label And Mark As Resolved",
      action = {
        pluginScope.saga(conflictDiff) {
          applySideAndMarkResolved(pluginScope, conflictDiff, side)
        }
      }
    ))
    // Only fragments whose index is not in resolvedFragments count. For example, with three
    // fragments where only index 1 is on this side and auto-resolvable, resolving index 1 leaves
    // nothing, so the item is disabled.
    val hasResolvable = conflictDiff
      .fragmentsMeta
      .filterIndexed { index, _ -> index !in conflictDiff.resolvedFragments }
      .any { it.diffSide == side && it.autoResolvable }
    add(MenuItem.Action(
      label = "Accept Non-Conflicting Changes from $label",
      enabled = hasResolvable,
      action = {
        pluginScope.saga(conflictDiff) {
          mergeSimpleChanges(pluginScope, conflictDiff, side)
          // After merging, the result editor is asked to take focus through the shared cell.
          resultEditorFocus.setNeedFocus(true)
        }
      }
    ))
  }
  // The box fills the pane so the sticky menu can be pinned yoff pixels from its top.
  Box(Modifier.matchParentSize()) {
    sticky(true, yoff) {
      acceptButtonsMenu(modifier, label, actions)
    }
  }
}

fun ChangeScope.createMarkResolvedPopup(conflict: GitConflictDiffEntity): GitConflictMarkResolvedPopup =
  // A conflict resolved again (after an undo) reopens its popup; the view reads one popup per conflict.
  lookupOne(GitConflictMarkResolvedPopup::conflict, conflict)?.apply { closed = false } ?: new(GitConflictMarkResolvedPopup::class) {
    this.conflict = conflict
    closed = false
  }

/**
 * For revert, cherry-pick and merge the head is shown, as a short hash for a GitCommitEntity and
 * its presentable form otherwise. For rebase the onto commit is shown by branch name or hash, and
 * with no known operation the label is "Ours".
 */
internal fun ourSideLabel(repository: RepositoryEntity): String = repository.head.let { commit ->
  val presentableHead = when (commit) {
    is GitCommitEntity -> "Commit '${commit.short}'"
    else -> "'${commit.presentable()}'"
  }
  when (val inProgressOperation = repository.inProgressOperation) {
    is InProgressOperation.Revert -> presentableHead
    is InProgressOperation.CherryPick -> presentableHead
    is InProgressOperation.Merge -> presentableHead
    is InProgressOperation.Rebase -> inProgressOperation.ontoCommit.branchNameOrLabel(repository)
    else -> "Ours"
  }
}

/**
 * Revert and cherry-pick show the commit's short hash, merge prefers a branch name, and rebase
 * prefers the quoted headName and falls back to the commit; any other case gives "Theirs".
 */
internal fun theirsSideLabel(repository: RepositoryEntity): String = when (val inProgressOperation = repository.inProgressOperation) {
  is InProgressOperation.Revert -> inProgressOperation.commit.toLabel()
  is InProgressOperation.CherryPick -> inProgressOperation.commit.toLabel()
  is InProgressOperation.Merge -> inProgressOperation.commit.branchNameOrLabel(repository)
  is InProgressOperation.Rebase -> inProgressOperation.headName?.let { "'$it'" } ?: inProgressOperation.commit.toLabel()
  else -> "Theirs"
}

private fun tryResolveBranch(repository: RepositoryEntity, commit: VcsCommit): VcsBranch? =
  lookupOne(GitBranchesState::repository, repository)?.branches?.firstOrNull { it.oid == commit.oid }

private fun VcsCommit.branchNameOrLabel(repository: RepositoryEntity): String {
  val branch = tryResolveBranch(repository, this)
  // A matching branch is shown quoted; otherwise the commit falls back to its short-hash label.
  if (branch !== null) {
    return "'${branch.presentable()}'"
  }
  return toLabel()
}

private fun VcsCommit.toLabel() = "Commit '${short}'"
