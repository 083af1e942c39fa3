/*
 * Drives three-way conflict resolution. It loads conflict data through git, lays out left, result
 * and right panes with per-chunk colors and apply widgets, and resolves chunks by replacing result
 * text with one side or with an automatic merge. It also keeps the diffs in step with the result
 * text and marks files resolved. Base diff chunks (baseDiff, with fragmentsMeta and
 * resolvedFragments indexed alike) are paired with result diff chunks (resultDiff) by intersect on
 * LEFT line ranges. A resolution runs in one change: the editor action first, then in-place
 * patches of both diffs, then the popup or navigation.
 */
package fleet.git.frontend

import andel.editor.substring
import andel.lines.GutterWidget
import andel.text.Text
import andel.text.TextFragmentCharSequence
import andel.undo.UndoOperationType

import androidx.compose.runtime.Composable

import com.jetbrains.rhizomedb.Change
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookupOne

import fleet.api.FileAddress
import fleet.common.document.DocumentFileEntity
import fleet.common.undo.registerUndoOperation
import fleet.compose.theme.theme
import fleet.diff.ThreeSideDiff
import fleet.diff.ThreeSideDiffFragment
import fleet.diff.ThreeSideDiffSide
import fleet.diff.buildThreeSideDiff
import fleet.diff.computeDiffEdit
import fleet.diff.ijDiff
import fleet.diff.mergeConsecutiveFragments
import fleet.diff.tryResolveConflict
import fleet.diff.frontend.ApplyWidget
import fleet.diff.frontend.ConflictMarkupEntity
import fleet.diff.frontend.DiffFragmentReader
import fleet.diff.frontend.DiffSideEditor
import fleet.diff.frontend.DiffSideEditorMarkup
import fleet.diff.frontend.DiffSideEditorWithReader
import fleet.diff.frontend.DocumentDiff
import fleet.diff.frontend.MarkupColors
import fleet.diff.frontend.applyMarkup
import fleet.diff.frontend.assoc
import fleet.diff.frontend.diffEditor
import fleet.diff.frontend.diffFragmentInterline
import fleet.diff.frontend.editorForDiff
import fleet.diff.frontend.fragmentMarkup
import fleet.diff.frontend.gutterWidgetInterval
import fleet.diff.frontend.loadWorkingCopyEditor
import fleet.diff.frontend.threeSideDiffReader
import fleet.frontend.editor.mutateNoCommand
import fleet.frontend.editor.navigate
import fleet.frontend.icons.IconKeys
import fleet.git.common.GitBinary
import fleet.git.protocol.GitFileStatus
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.map
import fleet.kernel.withEntities
import fleet.rpc.client.durable

import kotlinx.coroutines.Deferred

import noria.NoriaContext
import noria.model.ThemeKey

/**
 * Marks the conflicted [files] as resolved.
 *
 * A conflicted file is skipped when its document exists but has no conflict markup. Otherwise it is taken
 * when its conflict diff has all fragments resolved or has a non-empty base/result diff, and the working copy
 * editor of each taken file is edited. Finally the status of all [files] is toggled.
 */
internal suspend fun markFilesResolved(files: List<FileStatusEntity>) {
    val markResolvedFiles = files
        .filter { it.toSimpleStatus() == GitFileStatus.Conflict }
        .mapNotNull { fileEntity ->
            val document = lookupOne(DocumentFileEntity::fileAddress, fileEntity.address)?.document
            val conflictMarkup = document?.let { lookupOne(ConflictMarkupEntity::document, it) }
            val conflictDiff = fileEntity.address.conflict?.let { lookupOne(GitConflictDiffEntity::conflict, it) }
            when {
                document != null && conflictMarkup == null -> null
                else -> {
                    when {
                        conflictDiff != null && conflictDiff.allFragmentsAreResolved ->
                            conflictDiff to fileEntity.address
                        (conflictDiff?.baseResultDiff?.diff?.fragments?.size ?: 0) > 0 ->
                            conflictDiff!! to fileEntity.address
                        else -> null
                    }
                }
            }
        }

    for ((conflictDiff, address) in markResolvedFiles) {
        // A file whose working copy editor cannot be loaded is not edited, but its status is still
        // toggled below.
        val editor = loadWorkingCopyEditor(address) ?: continue
        change(MarkResolvedEditor(editor, conflictDiff))
    }

    // Runs for every file passed in, including non-conflict files and those dropped by the filter
    // above.
    toggleStatus(files, true, true)
}

/**
 * Key under which resolve undo data is registered by registerUndoResolveOperation.
 */
internal val UndoResolveOperationId: UndoOperationType<ResolveOperationData> = UndoOperationType("fleet.git.frontend.UndoResolveOperation", 1)

/**
 * Two conflict diffs whose sides print to the same string get the same id.
 */
internal val GitConflictDiffEntity.id: String
  get() = conflict.sides.toString()

val FileAddress.conflict: ConflictEntity?
  get() = lookupOne(ConflictEntity::address, this)

/**
 * Compares only the counts; with zero base fragments and nothing resolved this is already true.
 */
internal val GitConflictDiffEntity.allFragmentsAreResolved: Boolean
  get() = baseDiff.fragments.size == resolvedFragments.size

/**
 * Found by the result editor's document; null while no DocumentDiff points at that document.
 */
internal val GitConflictDiffEntity.baseResultDiff: DocumentDiff?
  get() = lookupOne(DocumentDiff::document, resultEditor.editor.document)

suspend fun GitConflictDiffEntity.markAsResolved() {
  // requireNotNull throws IllegalArgumentException when the conflict address has no file status
  // entity.
  val status = requireNotNull(lookupOne(FileStatusEntity::address, conflict.address))
  markFilesResolved(listOf(status))
}

suspend fun createConflictDiffEntity(pluginScope: PluginScope, conflict: ConflictEntity) {
  // The git call runs inside durable on the conflict's repository; loadConflictDiff gets the git
  // binary, the conflict and the plugin scope.
  durable {
    withGit(conflict.repository, "load conflict blobs") { git ->
      loadConflictDiff(git, conflict, pluginScope)
    }
  }
}

/**
 * Builds the three panes. Each reads the current result diff at its own side, and the result pane
 * reads the BASE side because updateConflictBaseResultDiff builds that diff with the result text
 * in the middle slot. Markup is made from all three readers before each pane is turned into a diff
 * editor against the other two. Then each pane is associated with the other two.
 */
@Composable
fun NoriaContext.makeConflictPatchEntry(
  pluginScope: PluginScope,
  conflictDiff: GitConflictDiffEntity,
): Triple<DiffSideEditor, DiffSideEditor, DiffSideEditor> {
  val leftEwr = DiffSideEditorWithReader(
    editorForDiff(pluginScope, conflictDiff.leftEditor, theme, null),
    threeSideDiffReader(conflictDiff.resultDiff, ThreeSideDiffSide.LEFT)
  )
  // Only the result pane gets gutter marks, and they come from the base-to-result DocumentDiff;
  // when that diff is still null, null is passed on.
  val resultEwr = DiffSideEditorWithReader(
    editorForDiff(pluginScope, conflictDiff.resultEditor, theme, null).copy(
      gutterExtenderProvider = makeGutterExtenderProviderForDiff(
        conflictDiff.baseResultDiff
      ),
    ),
    threeSideDiffReader(conflictDiff.resultDiff, ThreeSideDiffSide.BASE)
  )
  val rightEwr = DiffSideEditorWithReader(
    editorForDiff(pluginScope, conflictDiff.rightEditor, theme, null),
    threeSideDiffReader(conflictDiff.resultDiff, ThreeSideDiffSide.RIGHT)
  )
  val (leftMarkup, resultMarkup, rightMarkup) = makeConflictMarkup(conflictDiff, leftEwr, resultEwr, rightEwr)

  val leftEditor = leftEwr
    .diffEditor(listOf(resultEwr, rightEwr), false, false)
    .applyMarkup(leftMarkup)
  val rightEditor = rightEwr
    .diffEditor(listOf(leftEwr, resultEwr), false, false)
    .applyMarkup(rightMarkup)
  // The result pane is the only one built with the last flag set to true.
  val resultEditor = resultEwr
    .diffEditor(listOf(leftEwr, rightEwr), false, true)
    .applyMarkup(resultMarkup)

  return Triple(
    leftEditor.assoc(listOf(resultEditor, rightEditor)),
    resultEditor.assoc(listOf(leftEditor, rightEditor)),
    rightEditor.assoc(listOf(leftEditor, resultEditor))
  )
}

private fun makeResolveChunkWidget(
  conflictDiff: GitConflictDiffEntity,
  chunkIndex: Int,
  side: ThreeSideDiffSide,
  icon: ThemeKey<String>,
): ApplyWidget? {
  // An already resolved base chunk gets no widget, so its apply icon disappears. A click resolves
  // just this chunk to the given side and leaves the caret where it is.
  return if (!conflictDiff.resolvedFragments.contains(chunkIndex)) ApplyWidget(icon) { pluginScope ->
    resolveFragments(pluginScope, conflictDiff, mapOf(chunkIndex to side), navigateToFirstUnresolved = false)
  }
  else null
}

/**
 * Only base chunks that overlap a result chunk get markup. The colors come from the base chunk's
 * meta and switch to the resolved colors once index i is in resolvedFragments. The ranges come
 * from the paired result chunk j, since all readers are built on the result diff.
 */
private fun makeConflictMarkup(
  conflictDiff: GitConflictDiffEntity,
  leftEwr: DiffSideEditorWithReader,
  resultEwr: DiffSideEditorWithReader,
  rightEwr: DiffSideEditorWithReader,
): Triple<DiffSideEditorMarkup, DiffSideEditorMarkup, DiffSideEditorMarkup> {
  var leftMarkup = DiffSideEditorMarkup()
  var resultMarkup = DiffSideEditorMarkup()
  var rightMarkup = DiffSideEditorMarkup()

  for ((i, j) in intersect(conflictDiff.baseDiff, conflictDiff.resultDiff)) {
    val meta = conflictDiff.fragmentsMeta[i]
    val colors = if (conflictDiff.resolvedFragments.contains(i)) meta.resolvedColors else meta.colors

    resultMarkup = resultMarkup.append(makeFragmentMarkup(
      resultEwr,
      listOf(leftEwr, rightEwr),
      j,
      colors,
    ))

    // A chunk changed only on the right has nothing to take from the left, so the left pane gets
    // neither markup nor a widget for it; the right side below is handled in the same way.
    if (meta.diffSide == ThreeSideDiffSide.LEFT || meta.diffSide == ThreeSideDiffSide.BASE) {
      val widget = makeResolveChunkWidget(conflictDiff, i, ThreeSideDiffSide.LEFT, IconKeys.Vcs.ApplyLeft)
      leftMarkup = leftMarkup.append(makeFragmentMarkup(
        leftEwr,
        listOf(resultEwr, rightEwr),
        j,
        colors,
        widget
      ))
    }
    if (meta.diffSide == ThreeSideDiffSide.RIGHT || meta.diffSide == ThreeSideDiffSide.BASE) {
      val widget = makeResolveChunkWidget(conflictDiff, i, ThreeSideDiffSide.RIGHT, IconKeys.Vcs.ApplyRight)
      rightMarkup = rightMarkup.append(makeFragmentMarkup(
        rightEwr,
        listOf(leftEwr, resultEwr),
        j,
        colors,
        widget
      ))
    }
  }

  return Triple(leftMarkup, resultMarkup, rightMarkup)
}

// Pairs each base diff fragment index with the index of the overlapping result diff fragment.
private fun intersect(baseDiff: ThreeSideDiff, resultDiff: ThreeSideDiff):List<Pair<Int, Int>> {
  // j walks result fragments and k walks base fragments. The loop assumes each list is sorted by
  // LEFT start line, and it stops when either list runs out.
  var j = 0
  var k = 0

  val result = ArrayList<Pair<Int, Int>>()

  while (j < resultDiff.fragments.size && k < baseDiff.fragments.size) {
    // End is start plus line count, so a zero-line fragment ends where it starts.
    val resultLastLine = resultDiff.fragments[j].run { startLine(ThreeSideDiffSide.LEFT) + linesCount(ThreeSideDiffSide.LEFT) }
    val baseLastLine = baseDiff.fragments[k].run { startLine(ThreeSideDiffSide.LEFT) + linesCount(ThreeSideDiffSide.LEFT) }

    // Example: a result chunk at start 10 with 2 lines and a base chunk at start 3 with 2 lines
    // (end 5): 10 > 5, so the base chunk lies wholly before it and k advances. Since the test is
    // strict, a chunk starting exactly at the other's end counts as overlapping.
    if (resultDiff.fragments[j].startLine(ThreeSideDiffSide.LEFT) > baseLastLine) {
      k += 1
    } else if (baseDiff.fragments[k].startLine(ThreeSideDiffSide.LEFT) > resultLastLine) {
      j += 1
    } else {
      // A match advances both indices, so pairing is one-to-one. A second result chunk overlapping
      // the same base chunk is then compared with the next base chunk instead.
      result.add(k to j)
      j += 1
      k += 1
    }
  }

  return result
}

suspend fun updateConflictBaseResultDiff() {
  // launchOnEach runs the block for each triple the query yields. The diffs are computed outside
  // the change, and only the writes happen inside it.
  map(each(GitConflictDiffEntity::class), ::ConflictTextTriple).launchOnEach {
    val (conflictDiff, baseText, resultText) = it
    val baseResultDiff = ijDiff(baseText, resultText)
    // The line status diff merges consecutive fragments, while diff and diffOperation keep the
    // unmerged ones.
    val lineStatusDiff = baseResultDiff.fragments.mergeConsecutiveFragments()
    val diffOperation = computeDiffEdit(baseText, resultText, baseResultDiff.fragments)
    // The result text sits in the BASE slot here, so resultDiff's BASE side addresses the result
    // document.
    val resultConflictDiff = buildThreeSideDiff(conflictDiff.leftEditor.document.text, resultText, conflictDiff.rightEditor.document.text)
    val resultDocument = conflictDiff.resultEditor.document
    change {
      ConflictResultDiffUpdater(conflictDiff, resultConflictDiff, resultDocument, baseResultDiff, lineStatusDiff, diffOperation)(this)
    }
  }
}

fun mergeSimpleChanges(pluginScope: PluginScope, conflictDiff: GitConflictDiffEntity, side: ThreeSideDiffSide) {
  // Collects unresolved base chunks to resolve. With side BASE this takes every unresolved chunk;
  // otherwise only chunks changed on that side alone. A chunk changed on both sides with equal
  // left and right takes LEFT. Other both-sides chunks stay BASE and go through
  // tryResolveConflict, which may leave them unresolved.
  val fragmentSides = buildMap {
    conflictDiff.baseDiff.fragments.indices.forEach { index ->
      val meta = conflictDiff.fragmentsMeta[index]
      if (!conflictDiff.resolvedFragments.contains(index) && (side == ThreeSideDiffSide.BASE || meta.diffSide == side)) {
        val diffSide = if (meta.diffSide == ThreeSideDiffSide.BASE && meta.leftEqRight) {
          ThreeSideDiffSide.LEFT
        } else meta.diffSide
        put(index, diffSide)
      }
    }
  }
  resolveFragments(pluginScope, conflictDiff, fragmentSides)
}

suspend fun applySideAndMarkResolved(pluginScope: PluginScope, conflictDiff: GitConflictDiffEntity, side: ThreeSideDiffSide) {
  // Requests the side for every base chunk, including ones already resolved. Waiting on the change
  // makes the edits land before the file status is toggled.
  val fragmentSides = conflictDiff.baseDiff.fragments.indices.associateWith {
    side
  }

  resolveFragments(pluginScope, conflictDiff, fragmentSides, createPopupIfAllResolved = false)
    .await()

  conflictDiff.markAsResolved()
}

/**
 * fragmentIndex indexes the result diff, resolvedFragment indexes the base diff, and linesCount is
 * the replacement's line count.
 */
internal data class FragmentResolution(val fragmentIndex: Int, val replacement: String, val linesCount: Int, val resolvedFragment: Int)

private fun resolveFragments(
  pluginScope: PluginScope,
  conflictDiff: GitConflictDiffEntity,
  sides: Map<Int, ThreeSideDiffSide>,
  createPopupIfAllResolved: Boolean = true,
  navigateToFirstUnresolved: Boolean = true,
): Deferred<Change> {
  /**
   * A base chunk with no overlapping result chunk, or with no requested side, produces no edit.
   */
  val edits = intersect(conflictDiff.baseDiff, conflictDiff.resultDiff)
    .filter { (i, _) -> sides.containsKey(i) }
    .mapNotNull { (i, j) ->
      val baseDiffSide = sides[i]!!
      val resultFragment = conflictDiff.resultDiff.fragments[j]
      val replacementWithLinesCount = when (baseDiffSide) {
        ThreeSideDiffSide.BASE -> {
          // The three texts of the result chunk are merged. A null merge drops the chunk from the
          // edits, so it stays unresolved and keeps its colors.
          tryResolveConflict(
            resultFragment.sideText(ThreeSideDiffSide.LEFT, conflictDiff.leftEditor.document.text),
            resultFragment.sideText(ThreeSideDiffSide.BASE, conflictDiff.resultEditor.document.text),
            resultFragment.sideText(ThreeSideDiffSide.RIGHT, conflictDiff.rightEditor.document.text)
          )?.let { replacementText ->
            val lines = replacementText.lineSequence().toList()
            // A trailing line break leaves an empty last element that is not counted: "a\nb\n"
            // splits to [a, b, ""] and counts 2, and so does "a\nb". An empty replacement gives
            // [""] and counts 0.
            val linesCount = if (lines.isNotEmpty() && lines.last().isEmpty()) lines.size - 1 else lines.size
            replacementText.toString() to linesCount
          }
        }
        ThreeSideDiffSide.LEFT -> {
          // LEFT and RIGHT copy the chunk's text from that side's document and take the line count
          // from the diff rather than from the text.
          resultFragment.editRange(ThreeSideDiffSide.LEFT, conflictDiff.leftEditor.document.text).let { range ->
            substring(conflictDiff.leftEditor.document.text, range) to resultFragment.linesCount(ThreeSideDiffSide.LEFT)
          }
        }
        ThreeSideDiffSide.RIGHT -> {
          resultFragment.editRange(ThreeSideDiffSide.RIGHT, conflictDiff.rightEditor.document.text).let { range ->
            substring(conflictDiff.rightEditor.document.text, range) to resultFragment.linesCount(ThreeSideDiffSide.RIGHT)
          }
        }
      }

      replacementWithLinesCount?.let { (replacementText, resultLinesCount) -> FragmentResolution(j, replacementText, resultLinesCount, i) }
    }
  return applyFragmentResolutions(pluginScope, conflictDiff, edits, createPopupIfAllResolved, navigateToFirstUnresolved)
}

private fun applyFragmentResolutions(
  pluginScope: PluginScope,
  conflictDiff: GitConflictDiffEntity,
  edits: List<FragmentResolution>,
  createPopupIfAllResolved: Boolean = true,
  navigateToFirstUnresolved: Boolean = true,
): Deferred<Change> {
  // The body runs later in its own change. If the conflict diff was deleted by then, nothing is
  // done and the deferred still completes.
  return pluginScope.changeAsync {
    if (conflictDiff.exists()) {
      // The text edits, the resolved chunks and their undo data go in one editor command.
      conflictDiff.resultEditor.editor.mutateNoCommand(this, ApplyFragmentResolutionsEditorAction(edits, conflictDiff))
      // Then the diffs and colors of the chunks follow the new result text.
      run {
        edits.forEach {(j, replacementText, resultLinesCount, baseFragmentIndex) ->
          val resultDiffFragment = conflictDiff.resultDiff.fragments[j]
          // Only the baseToRight and leftToBase parts of this sidePatch result are used, copied
          // onto the base chunk below.
          val newReplacementDiffFragment = resultDiffFragment.sidePatch(
            ThreeSideDiffSide.BASE,
            ThreeSideDiffSide.BASE,
            replacementText.length
          )

          // The result diff fragment is patched to the new text length; the next result text change
          // recomputes the result diff.
          conflictDiff.resultDiff.__fragments[j] = resultDiffFragment.patch(replacementText.length)

          // The base chunk keeps its other fields; only the two side mappings are replaced before
          // applyPatchToBaseDiff runs with the new line count.
          conflictDiff.baseDiff.__fragments[baseFragmentIndex] =
            conflictDiff.baseDiff.fragments[baseFragmentIndex].copy(baseToRight = newReplacementDiffFragment.baseToRight, leftToBase = newReplacementDiffFragment.leftToBase)
          conflictDiff.applyPatchToBaseDiff(conflictDiff.fragmentsMeta, baseFragmentIndex, resultLinesCount)
        }
      }

      // This is checked after the editor action that records resolved chunks, so resolutions made
      // in this same change count.
      if (conflictDiff.allFragmentsAreResolved && createPopupIfAllResolved) {
        createMarkResolvedPopup(conflictDiff)
      }

      // The first base chunk not in resolvedFragments gives a BASE start line. The caret moves to
      // the first character of that line in the result text.
      if (navigateToFirstUnresolved &&  !conflictDiff.allFragmentsAreResolved) {
        (conflictDiff.baseDiff.fragments.filterIndexed { index, _ -> !conflictDiff.resolvedFragments.contains(index) }.firstOrNull())
          ?.let { notResolvedFragment ->
            conflictDiff.resultEditor.document.text.let { text ->
              text.line(notResolvedFragment.startLine(ThreeSideDiffSide.BASE)).run {
                conflictDiff.resultEditor.editor.navigate(this@changeAsync, fromChar)
              }
            }
          }
      }
    }
  }
}

fun ContributionScope.registerUndoResolveOperation(pluginScope: PluginScope) {
  // Registers the resolve undo operation under its key with the serializer for its data.
  registerUndoOperation(
    UndoResolveOperationId,
    UndoResolveOperation(pluginScope),
    ResolveOperationData.serializer()
  )
}

/**
 * Returns the characters of fragment index on this reader's side of the diff, using the range
 * editRange gives for that text.
 */
private fun DiffFragmentReader.fragmentText(text: Text, index: Int): TextFragmentCharSequence {
  val textRange = editRange(index, text)

  return text.charSequence(textRange.start, textRange.end)
}

/**
 * Returns the same kind of slice for a whole three-side fragment at one chosen side.
 */
private fun ThreeSideDiffFragment.sideText(side: ThreeSideDiffSide, text: Text, ): CharSequence {
  val textRange = editRange(side, text)

  return text.charSequence(textRange.start, textRange.end)
}

internal fun ChangeScope.upsertConflictDiffEntity(
  conflict: ConflictEntity,
  block: GitConflictDiffEntity.() -> Unit,
) {
  // The block runs in both branches, and for a new entity only after conflict is set, so it can
  // rely on that field.
  val existing = lookupOne(GitConflictDiffEntity::conflict, conflict)
  if (existing != null) {
    block(existing)
  } else {
    new(GitConflictDiffEntity::class) {
      this.conflict = conflict
      block(this)
    }
  }
}

internal suspend fun GitBinary.showBlob(repository: RepositoryEntity, blob: String): Text? {
  // Runs git show for the blob in the repository worktree. Any non-zero exit yields null, and the
  // output is dropped.
  val output = exec("show", listOf(blob),
                    repository.worktree)

  return if (output.exitStatus.exitCode == 0) {
    Text.makeText(output.stdout)
  } else {
    null
  }
}

/**
 * Computes one meta per diff fragment from the three side texts: which side changed, whether left
 * equals right, colors, and whether it can be auto-resolved. The list order follows
 * diff.fragments.
 */
internal fun makeFragmentsMarkupMeta(diff: ThreeSideDiff, left: Text, base: Text, right: Text): List<GitConflictFragmentMeta> {
  val leftDiffReader = threeSideDiffReader(diff, ThreeSideDiffSide.LEFT)
  val baseDiffReader = threeSideDiffReader(diff, ThreeSideDiffSide.BASE)
  val rightDiffReader = threeSideDiffReader(diff, ThreeSideDiffSide.RIGHT)

  fun makeFragmentMarkupMeta(i: Int): GitConflictFragmentMeta {
    val leftFragment = leftDiffReader.fragmentText(left, i)
    val baseFragment = baseDiffReader.fragmentText(base, i)
    val rightFragment = rightDiffReader.fragmentText(right, i)
    // leftDiff and rightDiff say whether that side differs from the base text within this chunk.
    val leftDiff = !baseFragment.contentEquals(leftFragment)
    val rightDiff = !baseFragment.contentEquals(rightFragment)
    val leftEqRight = leftFragment.contentEquals(rightFragment)

    // The first matching case wins. Both sides changed differently means conflict; otherwise no
    // base lines means added; lines on both left and right means modified; anything else means
    // deleted. Example: left and right insert the same line over an empty base, so leftEqRight
    // skips conflict and the zero base lines choose added.
    val (notOnlyOurColor, notOnlyOurColorResolved) = when {
      leftDiff && rightDiff && !leftEqRight -> noria.model.editorScheme.diffConflict to noria.model.editorScheme.diffConflictResolved
      baseDiffReader.lineCount(i) == 0 ->
        noria.model.editorScheme.diffAddedWithBorder to noria.model.editorScheme.diffAddedResolved
      rightDiffReader.lineCount(i) != 0 && leftDiffReader.lineCount(i) != 0 ->
        noria.model.editorScheme.diffModified to noria.model.editorScheme.diffModifiedResolved
      else ->
        noria.model.editorScheme.diffDeletedWithBorder to noria.model.editorScheme.diffDeletedResolved
    }

    // For one-sided chunks: added when base has no lines, otherwise deleted, with no modified
    // case.
    val (onlyOurColor, onlyOurColorResolved) = when {
      baseDiffReader.lineCount(i) == 0 ->
        noria.model.editorScheme.diffAddedWithBorder to noria.model.editorScheme.diffAddedResolved
      else ->
        noria.model.editorScheme.diffDeletedWithBorder to noria.model.editorScheme.diffDeletedResolved
    }

    val colors = MarkupColors(
      onlyOurFragment = onlyOurColor,
      notOnlyOurFragment = notOnlyOurColor,
      diffAdded = noria.model.editorScheme.diffAddedWord,
      diffDeleted = noria.model.editorScheme.diffDeletedEmpty,
      diffModified = noria.model.editorScheme.diffModifiedWord
    )

    // The resolved colors differ only in the two fragment colors; the word-level colors stay the
    // same.
    val resolvedColors = colors.copy(
      onlyOurFragment = onlyOurColorResolved,
      notOnlyOurFragment = notOnlyOurColorResolved
    )

    // A single changed side names that side. Both changed, or neither, yields BASE.
    val diffSide = when {
      leftDiff && !rightDiff ->
        ThreeSideDiffSide.LEFT
      !leftDiff && rightDiff ->
        ThreeSideDiffSide.RIGHT
      else ->
        ThreeSideDiffSide.BASE
    }

    // Auto-resolvable means a one-sided change, equal changes on both sides, or a merge found by
    // tryResolveConflict; only the last case runs the merge here.
    val autoResolvable = (diffSide != ThreeSideDiffSide.BASE) || (leftEqRight) || (tryResolveConflict(leftFragment, baseFragment, rightFragment) != null)

    val meta = GitConflictFragmentMeta (colors, resolvedColors, diffSide, leftEqRight, autoResolvable)
    return meta
  }

  return (0 until diff.fragments.size).map { makeFragmentMarkupMeta(it) }
}

private fun makeFragmentMarkup(
  our: DiffSideEditorWithReader,
  theirs: List<DiffSideEditorWithReader>,
  index: Int,
  markupColors: MarkupColors,
  widget: GutterWidget? = null,
): DiffSideEditorMarkup {
  val result = DiffSideEditorMarkup()

  val reader = our.reader
  val theirReaders = theirs.map { it.reader }
  // A chunk with lines on our side gets range markup plus the optional gutter widget. An empty
  // chunk on our side gets an interline in the notOnlyOurFragment color, which carries the widget
  // instead.
  if (our.reader.lineCount(index) > 0) {
    result.markup = result.markup.addIntervals(
      fragmentMarkup(reader, theirReaders, index, our.editor.data.text, markupColors))

    if (widget != null) {
      result.gutterWidgets = result.gutterWidgets.addIntervals(
        listOf(
          gutterWidgetInterval(our.reader, index, our.editor.data.text, widget)
        ))
    }
  } else {
    result.interlines = result.interlines.addIntervals(
      listOf(
        diffFragmentInterline(reader, theirReaders, index, our.editor.data.text, markupColors.notOnlyOurFragment, widget)
      ))
  }

  return result
}
