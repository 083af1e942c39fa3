/*
 * Builds the git parts of the editor gutter: a blame column of commit dates and author names,
 * diff-status bars beside each line, and heat-based shading for blame chunks.
 * GitBlameGutterExtenderProviderImpl finds the blame entity for the editor's document and shapes
 * each distinct date and name once with cacheLineInfo, on the dispatch thread. blameWidth sizes
 * the column to the widest entries, and BlameViewport receives these widths, the shaped text and
 * the HEAD diff. blameInfo draws one line's blame cell and adds its tooltip, click action and
 * menu. lineStatus, lineStatusRect and fullLineStatusRect draw the diff bars, and hover state
 * passes between them through a hoveredLineNumber cell that linePointerInput sets and clears.
 */
package fleet.git.frontend

import andel.intervals.Interval
import andel.intervals.IntervalsQuery
import andel.lines.Interline
import andel.lines.Line
import andel.text.Text

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.onClick
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.noriaComposed
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp

import fleet.common.document.EditorEntity
import fleet.compose.foundation.culling.layout.CullingLayout
import fleet.compose.theme.contrast
import fleet.compose.theme.density
import fleet.compose.theme.theme
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.modifiers.clickable
import fleet.compose.theme.components.modifiers.menu
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.graphics.applyAlpha
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.keys.textAttrs
import fleet.compose.theme.util.ceil
import fleet.diff.frontend.ConflictMarkupEntity
import fleet.diff.frontend.DiffChunk
import fleet.diff.frontend.DiffInterline
import fleet.diff.frontend.DocumentDiff
import fleet.diff.frontend.GutterDiffLineStatus
import fleet.diff.frontend.GutterDiffLineType
import fleet.frontend.LocalPluginScope
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.navigate
import fleet.frontend.ui.editor.GutterExtender
import fleet.frontend.ui.editor.GutterExtenderProvider
import fleet.frontend.ui.editor.gutterPadding
import fleet.frontend.ui.editor.lineStatusWidth
import fleet.frontend.ui.editor.lineStatusWidthWithoutHover
import com.jetbrains.rhizomedb.lookupOne
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.findFont
import fleet.compose.theme.text.textSpec
import noria.memo
import noria.ui.components.editor.BlameGutterWidth
import fleet.frontend.ui.layout.window.LocalWindowEntity
import fleet.kernel.saga
import fleet.kernel.plugins.PluginScope

import it.unimi.dsi.fastutil.longs.LongOpenHashSet

import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.set
import noria.model.CommonTrigger
import noria.model.editorScheme
import noria.ui.components.triggerToShortcut
import noria.windowManagement.extensions.isDispatchThread
import noria.windowManagement.extensions.windowManager

import org.jetbrains.skia.Font
import org.jetbrains.skia.TextLine
import org.jetbrains.skia.shaper.Shaper

/**
 * excludeFragments is passed unchanged to GutterExtenderForDiffProvider and defaults to an empty
 * set.
 */
fun makeGutterExtenderProviderForDiff(documentDiff: DocumentDiff?, excludeFragments: Set<Int> = emptySet()): GutterExtenderProvider = GutterExtenderProviderAdapter(GutterExtenderForDiffProvider(documentDiff, excludeFragments))

/**
 * The provider returns null, so no extender is added, when the editor state has no editor entity,
 * because the let block is then skipped.
 */
fun GitBlameGutterExtenderProviderImpl(): GutterExtenderProvider =
  GutterExtenderProvider { editorDataState ->
    val editorEntity = memo(editorDataState) { editorDataState.value.editorEntity }

    editorEntity?.let { editorEntity ->
      val blame = lookupOne(GitBlameEntity::document, editorEntity.document)

      val uiFont = findFont(textSpec(TextStyleKeys.default).fontSpec)
      // Each map holds one shaped line per distinct string, and it is reshaped only when the font
      // or the blame entity changes.
      val names =
        memo(uiFont, blame) { cacheLineInfo(uiFont, blame) { it.shortName } }
      val dates =
        memo(uiFont, blame) { cacheLineInfo(uiFont, blame) { chunk -> chunk.shortTimestamp } }

      // Both widths already include their padding and are 0.dp when their map is empty.
      val (dateWidth, nameWidth) = blameWidth(dates, names)
      // The column is kept when the editor meta has a BlameGutterWidth entry, even if the blame
      // has no chunks.
      val hasBlame = memo(blame, editorDataState) { blame?.blame?.isNotEmpty() == true || editorDataState.value.meta[BlameGutterWidth] != null }
      // The blame column takes no space when there is nothing to show
      val blameWidth = if (hasBlame) dateWidth + nameWidth else 0.dp

      // This is null when the document has no GitDocumentHeadDiff entity, and it is recomputed
      // only when the editor entity changes.
      val docVsHeadDiff = memo(editorEntity) {
        lookupOne(GitDocumentHeadDiff::document, editorEntity.document)?.headDiff
      }

      GutterExtender(
        blameWidth,
        BlameViewport(
          editorDataState = editorDataState,
          docVsHeadDiff = docVsHeadDiff,
          blame = blame,
          editorEntity = editorEntity,
          blameWidth = blameWidth,
          dateWidth = dateWidth,
          dates = dates,
          names = names,
        ),
        null,
      )
    }
  }

/**
 * The keys are the computed strings, so chunks with the same text share one TextLine. For example,
 * names "ann", "bob", "ann" give two entries. A null blame gives an empty map.
 */
internal fun cacheLineInfo(font: Font, blame: GitBlameEntity?, compute: (BlameChunk) -> String): Map<String, TextLine> {
  // require throws IllegalArgumentException when it is called off the dispatch thread.
  require(windowManager().isDispatchThread) { "Text shaping out of main thread in not safe" }
  // use closes the shaper once the whole map is built, so the shaper never outlives this call.
  return Shaper.makeShapeDontWrapOrReorder().use { shaper ->
    buildMap {
      blame?.blame?.asIterable()?.forEach { interval ->
        val text = compute(interval.data)
        if (!containsKey(text)) {
          put(text, shaper.shapeLine(text, font))
        }
      }
    }
  }
}

@Composable
private fun NoriaContext.blameWidth(dates: Map<String, TextLine>, names: Map<String, TextLine>): Pair<Dp, Dp> {
  // The pixel widths are rounded up before conversion, so the widest text is never narrower than
  // its column. For example, 52.3px becomes 53px and is then turned into dp.
  val dateWidth = density.run { dates.values.maxOfOrNull { it.width }?.let { it.ceil().toDp() } } ?: 0.dp
  val nameWidth = density.run { names.values.maxOfOrNull { it.width }?.let { it.ceil().toDp() } } ?: 0.dp
  // A non-empty date column gets 8.dp plus one gutterPadding, and a non-empty name column gets two
  // gutterPaddings. With gutterPadding = p, a 40.dp date becomes 48.dp + p, and an empty map stays
  // at 0.dp.
  val dateWidthWithPadding = if (dateWidth > 0.dp) dateWidth + 8.dp + gutterPadding else dateWidth
  val nameWidthWithPadding = if (nameWidth > 0.dp) nameWidth + gutterPadding * 2 else nameWidth
  return dateWidthWithPadding to nameWidthWithPadding
}

@Composable
internal fun NoriaContext.blameInfo(
  visibleLine: GutterExtender.VisibleLine,
  blameChunk: Interval<Long, HeatedBlameChunk>?,
  lineStatuses: DiffChunk?,
  blameWidth: Dp,
  dateWidth: Dp,
  firstLine: Boolean,
  dates: Map<String, TextLine>,
  names: Map<String, TextLine>,
  blame: GitBlameEntity,
) {
  val lineNumber = visibleLine.text.lineNumber
  // The status is null when there is no diff. CONFLICT and SAME also give no line color.
  val isLineModifiedType = lineStatuses?.getStatus(lineNumber)?.type
  val lineColor = when (isLineModifiedType) {
    GutterDiffLineType.CONFLICT -> null
    GutterDiffLineType.ADDED -> theme.textAttrs(editorScheme.diffAdded).backgroundColor
    GutterDiffLineType.MODIFIED -> theme.textAttrs(editorScheme.diffModified).backgroundColor
    GutterDiffLineType.DELETED -> theme.textAttrs(editorScheme.diffDeleted).backgroundColor
    GutterDiffLineType.SAME -> null
    null -> null
  }
  // deleted and deletedNext are passed to the content so it can draw the markers for this line and
  // for the line below.
  val deleted = lineStatuses?.getStatus(lineNumber)?.type == GutterDiffLineType.DELETED
  val deletedNext = lineStatuses?.getStatus(lineNumber + 1)?.type == GutterDiffLineType.DELETED
  val pluginScope = LocalPluginScope.current
  val windowEntity = LocalWindowEntity.current
  Row(
    Modifier
      .width(blameWidth)
      .let { mod ->
        // blame interactions only where the line is not highlighted as changed (deleted lines excepted)
        if (blameChunk != null && (lineColor == null || deleted)) {
          // The guilty chunk, not the heated wrapper, is what the tooltip, the click and the diff
          // action use.
          val chunk = blameChunk.data.guilty
          mod.tooltip { Column { BlameTooltipColumn(chunk)(this) } }
            .clickable { blameClickHandler(blame, chunk, pluginScope, windowEntity) }
            .menu {
              // The menu has two actions: closing the blame through BlameDeleteAction, and showing
              // the diff for the guilty commit.
              listOf(
                MenuItem.Action(
                  name = "Close Git Blame",
                  keyBinding = triggerToShortcut(CommonTrigger.Cancel),
                  onTrigger = BlameDeleteAction(pluginScope, blame)
                ),
                MenuItem.Action(
                  name = "Show Diff",
                  onTrigger = { showDiff(blame, chunk, pluginScope, windowEntity) }
                ),
              )
            }
        } else {
          // Lines highlighted as added, modified or conflicting, and lines with no blame chunk,
          // get the plain width modifier with no interactions.
          mod
        }
      }
  ) {
    // propagateMinConstraints passes the Row's minimum size down to the content, so it fills the
    // whole blame cell.
    Box(propagateMinConstraints = true) {
      BlameInfoContent(blameChunk, visibleLine, firstLine, dates, names, dateWidth, deleted, lineColor, deletedNext, blameWidth)(this)
    }
  }
}

/**
 * The work runs as a saga on the repository. It opens the history tab filtered to the commit in a
 * new view, then opens the commit itself in the inspector.
 */
internal fun blameClickHandler(blame: GitBlameEntity, chunk: BlameChunk, pluginScope: PluginScope, windowEntity: WindowEntity) {
  pluginScope.saga(blame.repository, name = "open commit from blame") {
    // A cached commit is used only when its parents are loaded. Otherwise blameCommit fetches it
    // through git and upserts it.
    val commit = blame.repository.findCommit(chunk.commit)?.takeIf { it.parentsLoaded }
                 ?: withGitOrNotification(blame.repository, "open commit") { git -> blameCommit(git, blame, chunk) }
    // If neither the cache nor git gives a commit, the saga ends and nothing is opened.
    commit ?: return@saga
    GitHistoryTabLocation.Repository(worktree = commit.repository.worktree,
                                     commitFilter = commit.asRef()).let {
      navigate(gitHistoryTabTypeId, it, ShowOpts(newView = true, inspector = false, preferredWindow = windowEntity))
    }
    showCommitTab(commit, blame.fileAddress, ShowOpts(inspector = true, preferredWindow = windowEntity))
  }
}

@Composable
internal fun NoriaContext.paintChunk(
  blameChunk: HeatedBlameChunk,
  dates: Map<String, TextLine>,
  names: Map<String, TextLine>,
  dateWidth: Dp,
  topHalfLeading: Dp,
  baseline: Dp,
  lastLine: Boolean,
) {
  // The text color is the dimmed theme color with the contrast alpha applied.
  val color = theme[ThemeKeys.textDimmed].applyAlpha(contrast)
  // Paddings are rounded to whole pixels so that the painter positions text on pixel boundaries.
  val datePadding = density.run { 8.dp.roundToPx().toFloat() }
  val namePadding = density.run { gutterPadding.roundToPx().toFloat() }
  CullingLayout { constraints ->
    layout(constraints.maxWidth, constraints.maxHeight) {
      // The painter is given the full constraint box, starting at the origin, as its drawing area.
      ChunkLayoutPainter(lastLine, color, dates, blameChunk, datePadding, baseline, topHalfLeading, names, dateWidth, namePadding)(this@paintChunk, IntRect(0, 0, constraints.maxWidth, constraints.maxHeight))
    }
  }
}

@Composable
internal fun NoriaContext.lineStatus(
  visibleLine: GutterExtender.VisibleLine,
  documentDiff: DocumentDiff?,
  lineStatuses: DiffChunk,
  defaultColor: Color?,
  editorEntity: EditorEntity,
  interlines: IntervalsQuery<Long, andel.lines.Interline>,
  text: Text,
) {
  val lineNumber = visibleLine.text.lineNumber
  // Pointer input is attached to the line that the click should act on. For SAME or CONFLICT lines
  // followed by a deletion, that is the next line, which matches the bottom deletion marker drawn
  // here.
  val lineStatus = lineStatuses.getStatus(lineNumber).type
  val nextLineStatus = lineStatuses.getStatus(lineNumber + 1).type
  // The rectangles are built during composition because their widths come from animated state. The
  // Canvas only replays the draw lambdas.
  val lineStatusesRects: List<Pair<DpOffset, DrawScope.() -> Unit>> = lineStatusRect(visibleLine, lineStatuses, defaultColor, interlines, text, visibleLine.hoveredLineNumber)
  Canvas(
    Modifier
      .let { mod ->
        when (lineStatus) {
          GutterDiffLineType.ADDED, GutterDiffLineType.MODIFIED, GutterDiffLineType.DELETED -> mod.linePointerInput(documentDiff, editorEntity, visibleLine.hoveredLineNumber, lineNumber, revertible = true)
          GutterDiffLineType.CONFLICT, GutterDiffLineType.SAME -> {
            if (nextLineStatus == GutterDiffLineType.DELETED) {
              mod.linePointerInput(documentDiff, editorEntity, visibleLine.hoveredLineNumber, lineNumber + 1, revertible = true)
            } else mod
          }
        }
      }
      .size(lineStatusWidth, visibleLine.metrics.totalHeight),
  ) {
    // Each draw lambda draws at the origin, so it is translated to its own offset.
    lineStatusesRects.forEach { (startPosition, draw) ->
      with(startPosition.toOffset()) {
        translate(x, y) {
          draw()
        }
      }
    }
  }
}

@Composable
internal fun NoriaContext.fullLineStatusRect(
  visibleLine: GutterExtender.VisibleLine,
  gutterDiffLine: GutterDiffLineStatus,
  isHovered: Boolean,
  text: Text,
  interlines: IntervalsQuery<Long, Interline>,
  color: Color,
): Pair<DpOffset, DrawScope.() -> Unit> {
  // Above-interline height is left out on the first line of the change. Below-interline height is
  // left out on the last line unless a DiffInterline sits at the line start, so the bar does not
  // run into unrelated interlines.
  val (skipAboveInterline, skipBelowInterline) = gutterDiffLine.isFirstLine() to (gutterDiffLine.isLastLine() &&
                                                 !(
                                                   visibleLine.text.let { if (it.lineNumber == text.linesCount()) text.charsCount() else it.fromChar }
                                                     .let { start -> interlines.query(start, start) }
                                                     .any { it.data is DiffInterline }
                                                   ))
  // aboveAdd moves the bar down, and both parts are taken off its height. For example, a 20.dp
  // line with 4.dp skipped above draws from y=4 with a height of 16.dp.
  val aboveAdd = if (skipAboveInterline) {
    visibleLine.metrics.interlinesAboveLineHeight
  } else 0.dp
  val belowAdd = if (skipBelowInterline) {
    visibleLine.metrics.interlinesBelowLineHeight
  } else 0.dp
  // The bar width animates between the hovered and the unhovered width.
  val size = animatedGutterSize(isHovered)
  return DpOffset(0.dp, aboveAdd) to {
    drawRect(color, size = Size(size.toPx(), (visibleLine.metrics.totalHeight - aboveAdd - belowAdd).toPx()))
  }
}

@Composable
private fun NoriaContext.lineStatusRect(
  visibleLine: GutterExtender.VisibleLine,
  lineStatuses: DiffChunk,
  defaultColor: Color?,
  interlines: IntervalsQuery<Long, Interline>,
  text: Text,
  hoveredLineNumber: Cell<Long?>,
): List<Pair<DpOffset, DrawScope.() -> Unit>> {
  // The result holds up to three drawings: the full bar, a top marker for this line's deletion,
  // and a bottom marker for a deletion on the next line.
  val lineNumber = visibleLine.text.lineNumber
  val hoveredLine = read(hoveredLineNumber)
  val gutterDiffLine = lineStatuses.getStatus(lineNumber)
  return buildList<Pair<DpOffset, DrawScope.() -> Unit>> {
    // SAME and DELETED lines get a bar only when defaultColor is given. This guard keeps
    // getLineStatusColor from reaching its error branch for SAME with no color.
    if (gutterDiffLine.type !in setOf(GutterDiffLineType.SAME, GutterDiffLineType.DELETED) || defaultColor != null) {
      // Changed lines are hovered when the hovered line lies in the same change range, so a whole
      // range lights up together. Bars in the default color are never hovered.
      val isHovered = if (gutterDiffLine.type !in setOf(GutterDiffLineType.SAME, GutterDiffLineType.DELETED)) {
        hoveredLine?.let { lineStatuses.checkInOneRange(lineNumber, hoveredLine) } ?: false
      } else {
        false
      }
      val color = getLineStatusColor(gutterDiffLine.type, defaultColor, isHovered)
      fullLineStatusRect(visibleLine, gutterDiffLine, isHovered, text, interlines, color).let { add(it.first to it.second) }
    }
    // The top marker is drawn only on the first visual row of the line, so a wrapped line draws it
    // once.
    if (visibleLine.layout.from == visibleLine.text.fromChar && gutterDiffLine.type == GutterDiffLineType.DELETED) {
      val isHovered = hoveredLine?.let { lineNumber == it } ?: false
      val color = getLineStatusColor(GutterDiffLineType.DELETED, null, isHovered)
      val size = animatedGutterSize(isHovered)
      // The marker is one width across and 1.5 times as tall. For example, a 4.dp width gives a
      // 4.dp by 6.dp marker.
      val dpRect = DpRect(DpOffset.Zero, DpSize(size, size * 1.5f))
      add(DpOffset.Zero to { TopRectDraw(dpRect, color)(this) })
    }
    // The bottom marker appears only on the last visual row. Its hover test uses lineNumber + 1,
    // the same line that linePointerInput targets for it.
    if (visibleLine.layout.to == visibleLine.text.toCharIncludingSeparator && lineStatuses.getStatus(lineNumber + 1).type == GutterDiffLineType.DELETED) {
      val isHovered = hoveredLine?.let { lineNumber + 1 == it } ?: false
      val color = getLineStatusColor(GutterDiffLineType.DELETED, null, isHovered)
      val size = animatedGutterSize(isHovered)
      val dpRect = DpRect(DpOffset.Zero, DpSize(size, size * 1.5f))
      // The offset puts the bottom of the marker on the bottom edge of the line.
      add(DpOffset(0.dp, visibleLine.metrics.totalHeight - size * 1.5f) to { BottomRectDraw(dpRect, color)(this) })
    }
  }
}

@Composable
private fun NoriaContext.animatedGutterSize(isHovered: Boolean): Dp {
  val width by animateDpAsState(
    if (isHovered) lineStatusWidth else lineStatusWidthWithoutHover,
    animationSpec = tween(50),
  )
  return width
}

@Composable
internal fun NoriaContext.getLineStatusColor(type: GutterDiffLineType, defaultColor: Color?, isHovered: Boolean): Color {
  // Added, modified and deleted lines use the active color when hovered and the inactive one
  // otherwise. Conflicts ignore hover, and SAME needs a defaultColor.
  return when (type) {
    GutterDiffLineType.ADDED -> {
      if (isHovered) theme[ThemeKeys.gitDiffBackgroundAdded] else theme[ThemeKeys.gitDiffBackgroundAddedInactive]
    }

    GutterDiffLineType.MODIFIED -> {
      if (isHovered) theme[ThemeKeys.gitDiffBackgroundModified] else theme[ThemeKeys.gitDiffBackgroundModifiedInactive]
    }

    GutterDiffLineType.DELETED -> {
      if (isHovered) theme[ThemeKeys.gitDiffBackgroundDeleted] else theme[ThemeKeys.gitDiffBackgroundDeletedInactive]
    }

    GutterDiffLineType.CONFLICT -> theme[ThemeKeys.gitDiffBackgroundConflict]
    GutterDiffLineType.SAME -> defaultColor ?: error("Unreachable")
  }
}

/**
 * A click runs LinePointerChange for lineNumber. Enter writes lineNumber into the shared hover
 * cell, and Exit sets it to null whichever line wrote it last.
 */
internal fun Modifier.linePointerInput(diff: DocumentDiff?, editorEntity: EditorEntity, hoveredLineNumber: StateCell<Long?>, lineNumber: Long, revertible: Boolean): Modifier {
  return this.noriaComposed { noriaContext ->
    val pluginScope = noriaContext.run { LocalPluginScope.current }
    Modifier
      .onClick {
        LinePointerChange(pluginScope, diff, editorEntity, lineNumber, revertible)()
      }
      .pointerHoverIcon(PointerIcon.Hand)
      .onPointerEvent(PointerEventType.Enter) { hoveredLineNumber.set(lineNumber) }
      .onPointerEvent(PointerEventType.Exit) { hoveredLineNumber.set(null) }
  }
}

@Composable
internal fun NoriaContext.blameChunkColor(heat: Int, count: Int): Color {
  // index counts down as heat rises: heat equal to count gives index 0, and heat 0 gives index
  // count.
  val index = count - heat
  val highPriorityCommits = 5
  val highPriorityMin = 0.5f
  val lowPriorityMin = 0.25f
  val color = theme[ThemeKeys.gitDiffBackgroundBlame]
  return if (count == 0) color // no blame, no chunk
  else if (count < highPriorityCommits) { // lineal function from alpha 1 to 0.25 if there less than number of highPriorityCommits showed
    // For example, with count 3: index 0 gives alpha 0.25, index 3 gives 1.0, and index 1 gives
    // 0.5.
    color.applyAlpha((1 - lowPriorityMin) * index / count + lowPriorityMin)
  } else {
    // With count 10, lowPriorityCommits is 5. Index 5 gives alpha 0.5 and index 10 gives 1.0,
    // while index 0 gives 0.25 and index 4 gives 0.45.
    val lowPriorityCommits = count - highPriorityCommits
    if (index >= lowPriorityCommits) {
      // from highPriorityMin to 1
      color.applyAlpha((1 - highPriorityMin) * (index - lowPriorityCommits) / highPriorityCommits + highPriorityMin)
    } else {
      color.applyAlpha((highPriorityMin - lowPriorityMin) * index / lowPriorityCommits + lowPriorityMin)
    }
  }
}

/**
 * Each visible line is tested at its first character against the conflict intervals. A null
 * conflicts entity gives an empty set.
 */
internal fun conflictLines(conflicts: ConflictMarkupEntity?, visibleLines: List<Line>) = visibleLines.mapNotNull {
  if (conflicts?.intervals?.query(it.from, it.from)?.firstOrNull() != null) it.lineIdx else null
}.let { LongOpenHashSet(it) }
