/*
 * Keeps a repository's commit history as a growing linear graph and renders it as a selectable
 * list. loadCommits pulls batches of commits from fetchCommits and passes each to
 * updateGraphPresentation. That function moves commits from a pending queue into the result rows
 * once their parents are loaded. Each step is written back to the entity inside change blocks.
 * commitsModel reads those rows, drops commits whose entities no longer exist, and builds the
 * list. Its row factory triggers the next fetch, and selection or confirmation opens a commit tab
 * through a saga.
 */
package fleet.git.frontend

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asComposePaint
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.api.FileAddress
import fleet.common.settings.querySettingsKey
import fleet.compose.theme.actionContextCollector
import fleet.compose.theme.ActionContextCollector
import fleet.compose.theme.toPaint
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.modifiers.menu
import fleet.compose.theme.components.modifiers.tooltip
import fleet.frontend.FilesKeyboardNavigation
import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.actions.windowEntity
import fleet.frontend.core.frontendDbStorageKey
import fleet.frontend.editor.EditorSettingsKeys
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.ui.db.durableState
import fleet.git.common.GitBinary
import fleet.git.protocol.message
import fleet.git.protocol.GitRef
import fleet.git.protocol.Oid
import fleet.git.protocol.VcsGraphQuery
import fleet.kernel.Durable
import fleet.kernel.change
import fleet.kernel.saga
import fleet.kernel.plugins.PluginScope
import fleet.util.max
import fleet.util.isNotEmpty

import kotlinx.collections.immutable.persistentHashSetOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.collect

import noria.NoriaContext
import noria.model.ActionContext
import noria.model.Propagate
import noria.ui.components.list.defaultListCellModifier
import noria.ui.components.list.ListItemOpts
import noria.ui.components.list.ListState
import noria.ui.components.list.listModel
import noria.ui.components.list.ListViewOptions
import noria.ui.events.HandlerScope

import java.time.format.DateTimeFormatter
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The new list starts with an empty presentation and is not loading. A missing path filter becomes
 * GitPathFilter.All, and a commit hint also presets the text filter to its oid string (empty
 * string when there is no hint).
 */
fun ChangeScope.createCommitList(
  repository: RepositoryEntity,
  ref: GitRefEntity? = null,
  pathFilter: GitPathFilter? = null,
  commitHint: GitRef.Commit? = null,
): GitCommitListEntity {
  return new(GitCommitListEntity::class) {
    this.repository = repository
    presentation = CommitGraphLinearPresentation.empty()
    loadingCommits = false
    this.ref = ref
    this.pathFilter = pathFilter ?: GitPathFilter.All
    authorFilter = GitAuthorFilter.All
    textFilter = commitHint?.oid?.oid ?: ""
    this.commitHint = commitHint
  }
}

/**
 * Counts presented rows, including rows whose commit entity may since have been deleted, which
 * commitsModel filters out.
 */
val GitCommitListEntity.size get() = presentation.result.size()

/**
 * True only when the last row is Last or Only; an empty result yields null, which is not equal to
 * true, so it counts as unfinished.
 */
internal fun CommitGraphLinearPresentation.isFinished() = this.result.lastOrNull()?.let { it.second.kind == CommitNodeOrder.Last || it.second.kind == CommitNodeOrder.Only } == true

/**
 * Groups start from default GroupBySettings, and the storage key marks the entity as durable in
 * the frontend database.
 */
fun ChangeScope.createCommitListSettings(): GitCommitListSettingsEntity {
  return GitCommitListSettingsEntity.new {
    it[GitCommitListSettingsEntity.groupBySettingsAttr] = GroupBySettings()
    it[Durable.storageKeyAttr] = frontendDbStorageKey
  }
}

@Composable
fun NoriaContext.commitsModel(
  pluginScope: PluginScope,
  parent: LayoutEntity?,
  commitsList: GitCommitListEntity,
  commitViewOptions: CommitViewOptions,
  selection: Oid? = null,
  fetch: () -> Unit
): CommitsModel {
  // List indices refer to this filtered list, not to presentation.result, so both must be read
  // from the same snapshot.
  val validCommits = commitsList.presentation.result.filter { exists(it.first) }
  // The initial selection only matters when the durable state is first created under this key;
  // later calls reuse the stored state.
  val listState = durableState(commitsList, "commitsListState") {
    ListState(selection, if (selection != null) persistentHashSetOf(selection) else persistentHashSetOf())
  }
  val model = listModel(
    validCommits.size,
    listState,
    ListViewOptions(
      extractText = false,
      allowResize = false,
      forwardFocusToElement = true,
      focusNearestItem = querySettingsKey(FleetFrontendSettingsKeys.filesKeyboardNavigation) == FilesKeyboardNavigation.Select,
      allowMultiSelection = true,
      alignSelectionToEdge = true,
    ),
    { selectedCommits ->
      showCommitTab(pluginScope, commitsList.pathFilter.fileAddress, selectedCommits, parent, true)
    },
    { confirmedCommits ->
      showCommitTab(pluginScope, commitsList.pathFilter.fileAddress, confirmedCommits, parent, false)
      // Selection opens a preview tab, while confirmation opens a regular one and stops the event
      // from propagating further.
      Propagate.STOP
    },
    // `fetch` is called when the last loaded row shows.
    CommitListItemFactory(validCommits, fetch, pluginScope, commitViewOptions),
  )
  return CommitsModel(commitsList, model, listState)
}

/**
 * Only the first selected commit is shown, and an empty selection does nothing. Revision changes
 * are loaded before the tab opens. A preview tab appears only when the previewTab editor setting
 * is on.
 */
private fun HandlerScope.showCommitTab(pluginScope: PluginScope, address: FileAddress?, commits: List<GitCommitEntity>, parent: LayoutEntity?, isPreview: Boolean) {
  if (commits.isEmpty()) return
  val window = actionContext.windowEntity
  val firstCommit = commits.first()
  (pluginScope as CoroutineScope).saga(window, firstCommit) {
    loadRevisionChangesChanges(pluginScope, firstCommit.repository, firstCommit.repository.worktree, GitDiffTarget.Commit(firstCommit.id))
    if (!isPreview || querySettingsKey(EditorSettingsKeys.previewTab)) {
      showCommitTab(firstCommit, address, ShowOpts(
        openInEditor = true,
        preview = isPreview,
        focus = !isPreview,
        parent = parent,
        callerContext = window,
      ))
    }
  }
}

@Composable
fun NoriaContext.commit(pluginScope: PluginScope, commit: GitCommitEntity, presentation: CommitNodePresentation, listItemOptions: ListItemOpts, viewOptions: CommitViewOptions) {
  // A commit without meta shows just its full oid. Otherwise it shows the trimmed first message
  // line, then author, committer time and an 8-character oid prefix, e.g. "Ann | 2020-01-02
  // 03:04:05 | 1a2b3c4d".
  val itemCellColors = itemCellColors(listItemOptions)
  Row(defaultListCellModifier(itemCellColors).fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
    graphNode(presentation, viewOptions.color)
    Spacer(Modifier.width(7.dp))
    when (val meta = commit.meta) {
      null -> UiText(commit.id.oid, itemCellColors.text)
      else -> {
        // A remembered collector keeps the same instance across recompositions, so the menu
        // receives the gathered action context, or an empty ActionContext if none was collected.
        val asCollector = remember { ActionContextCollector() }
        Column(
          Modifier
            .fillMaxSize()
            .padding(vertical = 6.dp)
            .tooltip(meta.message.trim())
            .actionContextCollector(asCollector)
            .menu(actions = {
              CommitMenuItems(commit, pluginScope, viewOptions, asCollector)(this@commit, asCollector.actionContext ?: ActionContext())
            })
        ) {
          UiText(meta.message.lineSequence().first().trim(), color = itemCellColors.text, style = ui3UiStyle, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
          UiText(buildString {
            append(meta.author.name)
            append(" | ")
            append(meta.committer.timestamp.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))
            append(" | ")
            append(meta.id.oid.take(8))
          }, color = itemCellColors.weakText, style = ui3UiStyle, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
      }
    }

  }
}


/**
 * New commits are appended to the pending queue and taken from its front while the front commit
 * has parentsLoaded and fewer than maxToAdd were placed. The first unready commit stops the loop,
 * which keeps the order intact. logOffset becomes the largest offset in the batch, or 0 for an
 * empty batch.
 */
private fun updateGraphPresentation(graph: CommitGraphLinearPresentation, newCommits: List<CommitWithOffset>, maxToAdd: Long): CommitGraphLinearPresentation {
  var maxNextOffset = 0L
  val commits = newCommits.map {
    maxNextOffset = max(maxNextOffset, it.logOffset)
    it.commit
  }
  var queue = graph.linearize.linear()
  commits.forEach { commit ->
    queue = queue.addLast(commit)
  }
  var result = graph.result.linear()
  var visited = graph.visited.linear()
  var added = 0
  loop@ while (queue.isNotEmpty()) {
    if (queue.first().parentsLoaded && added < maxToAdd) {
      val commit = queue.first()
      queue = queue.removeFirst()
      // Already visited ids are dropped without counting toward maxToAdd.
      if (commit.id in visited) continue@loop
      visited = visited.add(commit.id)

      // Example: on an empty graph, A (parent B) then B (no parents) with maxToAdd 5 gives A First
      // and B Last; with maxToAdd 1, A is First and B stays queued.
      val nextCommitOrder = when {
        commit.parentCommitIds.isEmpty() && result.isEmpty() -> CommitNodeOrder.Only
        result.isEmpty() -> CommitNodeOrder.First
        commit.parentCommitIds.isEmpty() -> CommitNodeOrder.Last
        else -> CommitNodeOrder.Regular
      }
      added += 1
      // A commit with more than one parent is flagged as a merge, which graphNode draws as a ring.
      result = result.addLast(commit to CommitNodePresentation(nextCommitOrder, commit.parentCommitIds.count() > 1))
    } else {
      break
    }
  }
  return graph.copy(
    result = result.forked(),
    linearize = queue.forked(),
    visited = visited.forked(),
    logOffset = maxNextOffset
  )
}

/**
 * Keeps fetching until count rows are added or the graph is finished. Each round rebuilds the
 * query from queryBuilder, and loadingCommits stays true until the final change.
 */
suspend fun loadCommits(gitCommitList: GitCommitListEntity, count: Long, queryBuilder: () -> VcsGraphQuery) {
  change {
    gitCommitList.loadingCommits = true
  }
  var willAdd = count
  var presentation = gitCommitList.presentation
  while (willAdd > 0 && !presentation.isFinished()) {
    var allAdded = 0
    fetchCommits(gitCommitList.repository, query = queryBuilder()).takeWhile {
      val next = updateGraphPresentation(presentation, it, willAdd)
      // Measured by size difference because a batch may place fewer rows than it holds:
      // duplicates, unloaded parents or the cap.
      val added = (next.result.size() - presentation.result.size()).toInt()
      presentation = next
      willAdd -= added
      allAdded += added

      change {
        gitCommitList.presentation = next
      }
      // Returning false stops collecting the flow once the requested count is reached.
      willAdd > 0
    }.collect()
    if (allAdded == 0) {
      // Commits still queued from an earlier, larger batch are placed before the graph is ended.
      val drained = updateGraphPresentation(presentation, emptyList(), willAdd).copy(logOffset = presentation.logOffset)
      val placed = (drained.result.size() - presentation.result.size()).toInt()
      if (placed > 0) {
        presentation = drained
        willAdd -= placed
        change {
          gitCommitList.presentation = drained
        }
        continue
      }
      // nothing new could be added, so the last loaded commit ends the graph
      val last = presentation.result.lastOrNull()
      // When nothing can be placed, the last row is rewritten as Last, or as Only if it is the
      // single row. This makes isFinished true and ends the loop. If there are no rows at all, the
      // loop breaks instead.
      if (last != null) {
        presentation = presentation.let {
          it.copy(
            result = it.result.removeLast().addLast(last.let { e -> e.copy(second = e.second.copy(kind = if (it.result.size() > 1) CommitNodeOrder.Last else CommitNodeOrder.Only)) })
          )
        }
      } else {
        break
      }
    }
  }

  change {
    gitCommitList.presentation = presentation
    gitCommitList.loadingCommits = false
  }
}

/**
 * The flow is built inside withGitRetrying, and its body runs fetchCommitsBody with the given
 * delay each time it is collected.
 */
private suspend fun fetchCommits(repo: RepositoryEntity, delay: Duration = 100.toDuration(DurationUnit.MILLISECONDS), query: VcsGraphQuery): Flow<List<CommitWithOffset>> {
  return withGitRetrying(repo) { git: GitBinary ->
    flow<List<CommitWithOffset>> {
      fetchCommitsBody(git, repo, query, delay)
    }
  }
}

/**
 * The canvas is 16dp wide, and the node center sits at (28dp + 4dp) / 2 = 16dp from the top.
 * Regular and Last rows draw a line from the top edge to 12dp. Regular and First rows draw one
 * from 20dp to the bottom, so an Only row draws no lines.
 */
@Composable
fun NoriaContext.graphNode(presentation: CommitNodePresentation, nodeColor: Color) = Canvas(Modifier.width(16.dp).fillMaxHeight()) {
  val radius = 4.dp.toPx()
  val startOffset = 28.dp.toPx() + radius
  val full = size.height
  val top = startOffset
  val bot = 0f
  val strokeWidth = 1.dp.toPx()
  val canvas = drawContext.canvas
  nodeColor.toPaint().use {
    it.strokeWidth = strokeWidth
    if (presentation.kind == CommitNodeOrder.Regular || presentation.kind == CommitNodeOrder.Last) {
      canvas.drawLine(Offset(size.width / 2, bot), Offset(size.width / 2, top / 2 - radius), it.asComposePaint())
    }

    if (presentation.kind == CommitNodeOrder.Regular || presentation.kind == CommitNodeOrder.First) {
      canvas.drawLine(Offset(size.width / 2, top / 2 + radius), Offset(size.width / 2, full), it.asComposePaint())
    }
    // A merge node gets a filled 2dp dot inside a 2dp-wide stroked ring of radius 4dp. Stroke mode
    // is switched back off after the ring.
    if (presentation.merge) {
      canvas.drawCircle(Offset(size.width / 2, top / 2), radius - 2.dp.toPx(), it.asComposePaint())
      it.setStroke(true)
      it.strokeWidth = 2.dp.toPx()
      canvas.drawCircle(Offset(size.width / 2, top / 2), radius, it.asComposePaint())
      it.setStroke(false)
    } else {
      canvas.drawCircle(Offset(size.width / 2, top / 2), radius, it.asComposePaint())
    }
  }
}
