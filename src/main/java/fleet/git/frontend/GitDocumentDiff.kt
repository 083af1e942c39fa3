/*
 * Reactive queries over document entities are tied to git diff computation here. The loaders fill
 * head and amend diff pairs with a working-copy diff editor and the base content read from git,
 * then apply the result in one change. `updateDiff` runs a three-way diff of each document against
 * its ours text and an optional theirs text, and resolves conflicts in parallel. It stores
 * everything in a `GitDocumentDiff` entity of the requested class. A per-query map of past diff
 * durations decides whether a document's next recomputation is delayed.
 */
package fleet.git.frontend

import andel.editor.replaceRange
import andel.editor.substring
import andel.intervals.Intervals
import andel.text.Text
import andel.text.TextRange
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.takeIfExists
import fleet.common.document.DocumentEntity
import fleet.common.document.location
import fleet.diff.SideBySideDiff
import fleet.diff.SideBySideDiffFragment
import fleet.diff.SideBySideDiffFragmentType
import fleet.diff.computeDiffEdit
import fleet.diff.frontend.DiffEditorEntity
import fleet.diff.frontend.DocumentDiff
import fleet.diff.frontend.createDiffEditorEntity
import fleet.diff.frontend.fromChar
import fleet.diff.frontend.leftDiffReader
import fleet.diff.frontend.loadWorkingCopyEditor as loadDiffEditorEntityForAddress
import fleet.diff.frontend.rightDiffMarkup
import fleet.diff.frontend.rightDiffReader
import fleet.diff.frontend.toChar
import fleet.diff.ij3WayDiff
import fleet.diff.mergeConsecutiveFragments
import fleet.frontend.document.DisabledRanges
import fleet.frontend.document.mutate
import fleet.frontend.navigation.createLocalDocument
import fleet.git.protocol.GitFileStatus
import fleet.kernel.cascadeDelete
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.withEntities
import fleet.kernel.rete.each
import fleet.kernel.rete.filter
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.map
import fleet.kernel.rete.mapNotNull
import fleet.kernel.rete.Query
import fleet.util.singleOrNullOrThrow
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlin.reflect.KClass
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.TimeSource
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * A document whose previous diff took longer than this threshold waits DEBOUNCE_SLOW_DIFF_TIME
 * before recomputing.
 */
private val DEBOUNCE_THRESHOLD: Duration = 50.milliseconds
private val DEBOUNCE_SLOW_DIFF_TIME: Duration = 300.milliseconds
private val DEBOUNCE_NORMAL_DIFF_TIME: Duration = 100.milliseconds

/**
 * The flag is true for removed files even though no editor is returned, so callers treat them as
 * found. For other files it is true only when a diff editor was actually created.
 */
private suspend fun loadWorkingCopyEditor(pluginScope: PluginScope, pair: DiffPair): Pair<DiffEditorEntity?, Boolean> {
  return if (pair.status == GitFileStatus.Removed) {
    null to true
  }
  else {
    val workingCopyEditor = loadDiffEditorEntityForAddress(pair.address)
    val workingCopyDiffEditor = workingCopyEditor?.let { editor ->
      change {
        // The editor may have been deleted between loading and this transaction, so it is
        // rechecked before the diff editor is built from it.
        editor.takeIfExists()?.let { editorEntity ->
          createDiffEditorEntity(pluginScope, pair, "working-copy-editor", editorEntity)
        }
      }
    }
    workingCopyDiffEditor to (workingCopyDiffEditor != null)
  }
}

/**
 * Added files, and files whose editor was not found, get no head document. Other files read head
 * content through git or from the editor's VCS content.
 */
suspend fun loadHeadDiffPair(pluginScope: PluginScope) {
  each<HeadDiffPair>().filter(HeadDiffPairNeedsLoad).mapNotNull(FileStatusLookup).launchOnEach { (diffPair, status) ->
    val (workingCopyEditor, workingCopyEditorFound) = loadWorkingCopyEditor(pluginScope, diffPair)
    val (headDocument, lineEnding) = if (diffPair.status == GitFileStatus.Added || !workingCopyEditorFound) {
      null to null
    }
    else {
      // With the flag true, the editor is null only for removed files, so their head content has
      // to come from git. A null result from withGit falls back to no document.
      if (workingCopyEditor == null) {
        val repo = status.repo
        withGit(repo, "load ${diffPair.address} content from HEAD") { git ->
          loadHeadContent(git, repo, diffPair)
        } ?: (null to null)
      }
      else withEntities(workingCopyEditor) { loadVcsContentPair(workingCopyEditor) }
    }
    // Whatever was loaded, including nulls, is applied in a single transaction.
    change {
      LoadHeadDiffPairChange(workingCopyEditor, headDocument, diffPair, workingCopyEditorFound, lineEnding, pluginScope)(this)
    }
  }
}

/**
 * Colored ranges from the right-side markup become an interval set. They are stored with the stage
 * gutter widgets and the interline widgets in a new DiffEditorMarkup entity.
 */
internal fun ChangeScope.createDiffEditorMarkup(document: DocumentEntity, diff: SideBySideDiff, text: Text): DiffEditorMarkup {
  val markup = rightDiffMarkup(rightDiffReader(diff), leftDiffReader(diff), text)
    .let { coloredRanges ->
      coloredRanges.asIterable()
        .let { Intervals.fromIntervals(it) }
    }

  val stageWidgets = stageButtonGutterWidgets(diff, text)
  val interlineWidgets = deletedAndEmptyInterlines(diff, text)
  return new(DiffEditorMarkup::class) {
    this.document = document
    this.markup = markup
    this.stageWidgets = stageWidgets
    this.interlines = interlineWidgets
  }
}

/**
 * Returns the gaps between the receiver's ranges, within 0..lastLineNo, and expects the ranges in
 * ascending order. Example: [2..3, 6..6] with lastLineNo 8 gives 0..1, then lastVisibleLine 4
 * gives 4..5, then 7 gives the tail 7..8. Empty input gives 0..lastLineNo.
 */
internal fun List<LongRange>.unmodifiedLines(lastLineNo: Long): List<LongRange> {
  val fragments = ArrayList<LongRange>()
  var lastVisibleLine = 0L
  for (range in this) {
    if (lastVisibleLine < range.first) {
      fragments.add(LongRange(lastVisibleLine, range.first - 1))
    }
    lastVisibleLine = range.last + 1
  }
  if (lastVisibleLine <= lastLineNo) {
    fragments.add(LongRange(lastVisibleLine, lastLineNo))
  }
  return fragments
}

/**
 * Matches only diffs of the requested class for this document and expects at most one. The body is
 * told whether the entity was just created.
 */
@Suppress("UNCHECKED_CAST")
internal fun <D : GitDocumentDiff> ChangeScope.getOrCreateDocumentDiff(document: DocumentEntity,
                                                                       diffClass: KClass<D>,
                                                                       body: (D, new: Boolean) -> Unit): D {
  val existing = lookup(GitDocumentDiff::document, document)
    .mapNotNull { if (diffClass.isInstance(it)) it as D else null }
    .singleOrNullOrThrow()
  return if (existing == null) {
    new(diffClass) {
      this.document = document
      body(this, true)
    }
  }
  else {
    existing.apply { body(this, false) }
  }
}

/**
 * A new head diff uses oldDocument directly. It links it with cascadeDelete in the opposite
 * argument order from the staged variant.
 */
internal fun ChangeScope.changeOrCreateHeadDiff(
  existing: DocumentDiff?,
  oldDocument: DocumentEntity,
  newDocument: DocumentEntity,
  body: (DocumentDiff) -> Unit,
): DocumentDiff =
  if (existing != null) {
    existing.apply { body(this) }
  }
  else {
    new(DocumentDiff::class) {
      document = newDocument
      this.oldDocument = oldDocument
      cascadeDelete(oldDocument, this)
      body(this)
    }
  }

internal fun ChangeScope.changeOrCreateStagedDiff(
  existing: DocumentDiff?,
  oldDocument: DocumentEntity,
  newDocument: DocumentEntity,
  body: (DocumentDiff) -> Unit,
): DocumentDiff =
  if (existing != null) {
    // The existing staged base document is kept and its whole text is overwritten with the new
    // staged text.
    existing.oldDocument.mutate(this) { replaceRange(TextRange(0, text.charsCount()), oldDocument.text.charSequence().toString()) }
    existing.apply { body(this) }
  }
  else {
    new(DocumentDiff::class) {
      document = newDocument
      // A new staged diff copies the text into a fresh local document at the same location instead
      // of sharing the source entity.
      this.oldDocument = createLocalDocument(oldDocument.text, location = oldDocument.location)
      cascadeDelete(this, oldDocument)
      body(this)
    }
  }

/**
 * Character range from the fragment's first left line through leftStartLine plus leftLineCount.
 */
private fun leftRange(fragment: SideBySideDiffFragment, text: Text): TextRange =
  TextRange(
    fromChar(fragment.leftStartLine, text.lines(), text).toInt(),
    toChar(fragment.leftStartLine + fragment.leftLineCount, text.lines(), text).toInt(),
  )

private fun getHeadStagedFragmentsDiff(
  headFragments: List<SideBySideDiffFragment>,
  headText: Text,
  stagedFragments: List<SideBySideDiffFragment>,
  stagedText: Text,
): List<SideBySideDiffFragmentType> {
  // This precondition is needed to be sure that the fragments in the input lists correspond to each other.
  require(headFragments.size == stagedFragments.size)
  // A pair is MODIFIED when the fragment types differ or their left-side texts differ, and
  // UNCHANGED otherwise.
  return headFragments.zip(stagedFragments)    // pair up corresponding staged and head fragments
    .map { (headFragment, stagedFragment) ->
      if (headFragment.type != stagedFragment.type) {
        return@map SideBySideDiffFragmentType.MODIFIED
      }
      val prevFragmentText = headText.substring(leftRange(headFragment, headText))
      val curFragmentText = stagedText.substring(leftRange(stagedFragment, stagedText))
      if (prevFragmentText == curFragmentText) SideBySideDiffFragmentType.UNCHANGED else SideBySideDiffFragmentType.MODIFIED
    }
}

/**
 * Each document with a VCS document is mapped to a triple and diffed into a GitDocumentHeadDiff,
 * with ApplyHeadDiff run afterwards.
 */
suspend fun updateGitDocumentVsHeadDiff(pluginScope: PluginScope) {
  DocumentEntity.each()
    .filter(HasVcsDocument)
    .map(VcsHeadTriple)
    .updateDiff(
      pluginScope,
      GitDocumentHeadDiff::class,
      ApplyHeadDiff
    )
}

/**
 * diffTimePerDocument is shared by every launch of this query and is keyed by entity id. A
 * document's next run can therefore see how long its last diff took.
 */
private suspend fun <D : GitDocumentDiff> Query<Triple<DocumentEntity, DocumentEntity, DocumentEntity?>>.updateDiff(pluginScope: PluginScope,
                                                                                                                    diffClass: KClass<D>,
                                                                                                                    postproc: ChangeScope.(D) -> Unit) {
  val diffTimePerDocument = ConcurrentHashMap<Int, Duration>()
  map(DiffParametersMapper).launchOnEach { (document, ours, theirs, text, _, _, conflict) ->
    val previousDiffTime = diffTimePerDocument.getOrDefault(document.eid, Duration.ZERO)

    // provide debounce only for the slow documents
    if (previousDiffTime > DEBOUNCE_THRESHOLD) {
      delay(DEBOUNCE_SLOW_DIFF_TIME)
    }

    val diffTimerStart = TimeSource.Monotonic.markNow()
    // Conflict resolution runs in the plugin scope while the line diffs below are computed.
    val conflictsDeferred = pluginScope.async {
      conflictsDeferred(conflict, text)
    }
    val oursText = ours.text
    val theirsText = theirs?.takeIfExists()?.text
    val (oursSideBySideDiff, theirsSideBySideDiff) = ij3WayDiff(text, oursText, theirsText)
    val oursLineStatusDiff = mergeConsecutiveFragments(oursSideBySideDiff.fragments)
    val theirsLineStatusDiff = theirsSideBySideDiff?.fragments?.let { mergeConsecutiveFragments(it) }
    val oursDiff = computeDiffEdit(oursText, text, oursLineStatusDiff)
    val theirsDiff = computeDiffEdit(theirsText, text, theirsLineStatusDiff)
    // This runs only when a theirs-side diff was produced, and it asserts that theirsText is
    // non-null there.
    val oursTheirsDiff = theirsSideBySideDiff?.run {
      getHeadStagedFragmentsDiff(oursSideBySideDiff.fragments, oursText, fragments, theirsText!!)
    }

    val resolvedConflicts = conflictsDeferred.await()
    // The measured time includes waiting for conflicts, and it is stored for the next debounce
    // decision.
    val diffTime = diffTimerStart.elapsedNow()
    diffTimePerDocument[document.eid] = diffTime
    // Each conflict disables the span from its ours start to its theirs end, indexed by its
    // position in the list.
    val disabledRanges = resolvedConflicts
      .map { TextRange(it.ours.start, it.theirs.end) }
      .foldIndexed(DisabledRanges.empty()) { ix, acc, v ->
        acc.add(ix, v)
      }

    GitDocumentDiffWorker.logger.trace { "${document.toString()}: diff is computed in ${diffTime.inWholeMilliseconds} ms" }
    // The entity update and the post-processing happen in the same transaction, so both see the
    // same state.
    change {
      val diff = getOrCreateDocumentDiff(document, diffClass, DocumentDiffUpdater(
        change = this,
        headDocument = ours,
        document = document,
        stagedDocument = theirs,
        headStagedDiff = oursTheirsDiff,
        headDiff = oursSideBySideDiff,
        documentText = text,
        headLineStatusDiff = oursLineStatusDiff,
        conflicts = resolvedConflicts,
        headOperation = oursDiff,
        stagedDiff = theirsSideBySideDiff,
        stagedLineStatusDiff = theirsLineStatusDiff,
        stagedOperation = theirsDiff,
        disabledRanges = disabledRanges
      ))
      postproc(this, diff)
    }
  }
}

suspend fun prepareAmendDiffPair(pluginScope: PluginScope) {
  // Unlike the head loader, git is queried for every amend pair regardless of file status. A null
  // result from withGit becomes no document.
  each<AmendDiffPair>().mapNotNull(AmendDiffPairRepositoryLookup).launchOnEach { (diffPair, repo) ->
    val (workingCopyEditor, workingDocumentFound) = loadWorkingCopyEditor(pluginScope, diffPair)
    val (amendDocument, lineEnding) = withGit(repo, "load ${diffPair.address} content from HEAD~1") { git ->
      git.headTextBeforeAmend(repo, diffPair)
    } ?: (null to null)
    change {
      AmendDiffPairHeadChange(workingCopyEditor, diffPair, workingDocumentFound, amendDocument, lineEnding, pluginScope)(this)
    }
  }
}

suspend fun updateAmendDocumentDiff(pluginScope: PluginScope) {
  // The same diff pipeline as the head diff runs here, writing GitDocumentAmendDiff entities and
  // post-processing them with AmendDocumentDiffUpdater.
  each<AmendDocument>().map(AmendDocumentTriple).updateDiff(
    pluginScope,
    GitDocumentAmendDiff::class,
    AmendDocumentDiffUpdater
  )
}
