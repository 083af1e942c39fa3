package fleet.git.frontend

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

import fleet.api.exists
import fleet.common.fs.fsService
import fleet.compose.foundation.defaultFocusOnEnter
import fleet.compose.theme.testData
import fleet.compose.theme.theme
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.components.Text
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.ToolPosition
import fleet.frontend.layout.tabGroup
import fleet.frontend.layout.toToolPosition
import fleet.frontend.navigation.viewEntity
import fleet.frontend.ui.db.durableState
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.kernel.withEntities
import fleet.util.channels.channels

import kotlinx.coroutines.launch

import noria.NoriaContext
import noria.memo
import noria.readNonReactive
import noria.state
import noria.ui.components.TextInputModel
import noria.ui.components.createTextInputData
import noria.ui.components.defaultTextInputStyle
import noria.ui.components.errorTextInputStyle
import noria.ui.components.textInput
import noria.ui.components.textInputModel
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.SpeedSearchOptions
import noria.ui.components.list.listModel
import noria.ui.components.list.listView
import noria.ui.components.tree.treeView
import noria.ui.core.focusNode
import noria.ui.withModifier

/**
 * Number of commits requested per page, used both for the first page after a query restarts and
 * for every later page in gitLogModel.
 */
private const val logViewPageSize = 100L

/**
 * The filter-button row measures each button with its minimum and maximum height set to this
 * value, so all buttons share one height whatever their own content asks for.
 */
internal val FilterHeight = 28.dp

/**
 * The safe-call chain yields null when the tab has no view entity, the view has no tab group, or
 * toToolPosition gives null.
 */
internal val GitHistoryTabEntity.position: ToolPosition?
  get() = viewEntity()?.tabGroup?.toToolPosition()

/**
 * The column stacks the filters, the commit list and, only while at least one commit is selected,
 * the changes of the selected commit; entering the column sends focus to the commit list through
 * the shared FocusRequester.
 */
@Composable
fun NoriaContext.gitLogView(pluginScope: PluginScope, tab: GitHistoryTabEntity, list: GitCommitListEntity) {
  val commitsViewFocusRequester = remember { FocusRequester() }

  Column(
    modifier = Modifier
      .background(theme[ThemeKeys.toolBackground])
      .fillMaxHeight()
      .defaultFocusOnEnter(commitsViewFocusRequester)) {
    filtersView(pluginScope, list, tab.filters)

    // The factory is invoked with this context to build the model, and its selectedCommits decides
    // below whether the deltas pane is shown.
    val commitsModel = GitLogCommitsModelFactory(pluginScope, tab, list)(this)
    commitsView(commitsModel, commitsViewFocusRequester)

    val selectedCommits = commitsModel.selectedCommits
    if (selectedCommits.isNotEmpty()) {
      commitDeltasView(pluginScope, viewEntity(tab) as LayoutEntity, list, selectedCommits, GitLogViewSettingsEntity.single().commitListSettings)
    }
  }
}

/**
 * Text and path inputs start from the list's current filters, with the path shown relative to the
 * worktree by shortName, while the author and branch inputs start from EmptyFiltersInputFirst and
 * EmptyFiltersInputSecond.
 */
@Composable
private fun NoriaContext.emptyFiltersState(list: GitCommitListEntity): FiltersState {
  return FiltersState(
    textFilter = state { createTextInputData(list.textFilter) },
    authorFilter = state(init = EmptyFiltersInputFirst),
    pathFilter = state { createTextInputData(list.pathFilter.shortName(list.repository.worktree)) },
    branchesFilter = state(init = EmptyFiltersInputSecond),
  )
}

/**
 * Every filter callback goes through here, so the text box content is written back along with
 * whatever custom changes in the same transaction; if the list entity no longer exists by the time
 * the change runs, both are skipped.
 */
internal fun ChangeScope.applyFilters(list: GitCommitListEntity, filtersState: FiltersState, custom: (() -> Unit)? = null) {
  if (list.exists()) {
    // readNonReactive reads the input without subscribing, since this runs inside a change
    // transaction rather than during rendering.
    list.textFilter = filtersState.textFilter.readNonReactive().content
    custom?.invoke()
  }
}

@Composable
internal fun NoriaContext.filtersView(pluginScope: PluginScope, list: GitCommitListEntity, filters: GitHistoryTabFiltersStateEntity) {
  val repositories = repositories()

  Column(modifier = Modifier.padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 2.dp), clip = true) {
    // The repository row and its spacer appear only when there are at least two repositories.
    if (repositories.size > 1) {
      Row {
        FiltersViewRowContent(pluginScope, list, filters)(this)
      }
      Spacer(Modifier.height(8.dp))
    }

    // This one state object is shared by the search box and all three popups, so a popup's
    // applyFilters call also writes the current search text.
    val filtersState = emptyFiltersState(list)

    textInput(
      textInputModel(filtersState.textFilter) { _, _ ->
        pluginScope.launch {
          change { applyFilters(list, filtersState) }
        }
      },
      IconKeys.search,
      placeholder = "Search commits")

    Spacer(Modifier.height(8.dp))

    val modifier = Modifier.testData(GitLogViewTestKeys.logTabFocus, focusNode)
    val contents = listOf<NoriaContext.() -> Unit>(
      { filterButton("Path") { pathFilterPopup(pluginScope, list, filtersState) } },
      { filterButton("Author") { authorFilterPopup(pluginScope, list, filtersState) } },
      { filterButton("Branch") { branchFilterPopup(pluginScope, list, filtersState) } },
    )
    // lays the filter buttons out in a single row of fixed height
    val measurePolicy: MeasureScope.(List<List<Measurable>>, Constraints) -> MeasureResult = remember {
      { measurables, constraints ->
        val height = FilterHeight.roundToPx()
        // Layout hands one measurable list per content lambda; flattening joins them in Path,
        // Author, Branch order, and minWidth 0 lets each button take only its natural width.
        val placeables = measurables.flatten().map {
          it.measure(constraints.copy(minWidth = 0, minHeight = height, maxHeight = height))
        }
        // The row's width is the sum of the button widths, for example 60, 70 and 80 px give a 210
        // px row.
        layout(placeables.sumOf { it.width }, height) {
          var x = 0
          placeables.forEach { placeable ->
            placeable.placeRelative(x, 0)
            // Buttons are placed left to right with no gaps; placeRelative mirrors the positions
            // in right-to-left layouts.
            x += placeable.width
          }
        }
      }
    }
    Layout(contents, modifier, measurePolicy)
  }
}

@Composable
internal fun NoriaContext.pathFilterPopup(pluginScope: PluginScope, list: GitCommitListEntity, filtersState: FiltersState): TextInputModel {
  val repositoryFileAddress = list.repository.worktree
  // Path validation needs a filesystem service for the worktree, so the popup fails at once when
  // none is found.
  val fsService = fsService(repositoryFileAddress) ?: error("Unable to find FsApi for repository $repositoryFileAddress")

  // Recent paths are stored per list; the initial value holds the current path filter's short
  // name, or nothing when that name is empty.
  val recentPathsState = durableState(list, "recentPathsFilter") {
    listOfNotNull(list.pathFilter.shortName(list.repository.worktree).ifEmpty { null })
  }
  val recentPaths = read(recentPathsState)

  val errorState = state { false }

  val textInputModel = textInputModel(filtersState.pathFilter) { _, _ ->
    val path = filtersState.pathFilter.readNonReactive().content
    pluginScope.launch {
      // An empty path is always valid and clears the path filter; any other path must exist after
      // being resolved against the worktree.
      val valid = path.isEmpty() || fsService.exists(repositoryFileAddress.resolve(path))
      // The error flag is updated before any change is applied, and it picks the error or default
      // input style further down.
      errorState.update { !valid }
      if (valid) {
        change {
          applyFilters(list, filtersState) {
            list.pathFilter = list.pathFilter.withShortName(repositoryFileAddress, path)
          }
        }
        if (path.isNotEmpty()) {
          // The new path is prepended and distinct keeps first occurrences, so with recent paths
          // ["a", "b"], entering "b" gives ["b", "a"].
          recentPathsState.update { (listOf(path) + recentPaths).distinct() }
        }
      }
    }
  }

  val textInputStyle = if (read(errorState)) {
    errorTextInputStyle()
  }
  else {
    defaultTextInputStyle()
  }

  // Speed search is driven by the header input's state instead of a popup of its own, so typing in
  // the header is the only search field.
  val listModel = listModel(
    recentPaths.size,
    options = ListViewOptions(
      showSpeedSearch = false,
      selectOnHover = true,
      focusOnHover = true,
      speedSearchOptions = SpeedSearchOptions.Custom(state { null }, textInputModel.state, showPopup = false)),
    onAction = { _, indices ->
      pluginScope.launch {
        // Only the first chosen index is used, and this path sets pathFilter directly, without
        // applyFilters or an update to the recent-path order.
        change {
          if (list.exists()) {
            // Choosing a recent path applies it as the filter.
            list.pathFilter = list.pathFilter.withShortName(repositoryFileAddress, recentPaths[indices.first()])
          }
        }
      }
    }
  ) { index, _ ->
    Text(recentPaths[index])
  }

  listView(
    listModel,
    filterPopupStyleModifier().padding(vertical = 8.dp).focusProperties { canFocus = false },
    header = { textInput(textInputModel, style = textInputStyle) },
    withScrollbar = true)

  return textInputModel
}

@Composable
internal fun NoriaContext.authorFilterPopup(pluginScope: PluginScope, list: GitCommitListEntity, filtersState: FiltersState) {
  Column(filterPopupStyleModifier(), clip = true) {
    val user = list.repository.gitUser

    // "All" is always offered first, and "Me" follows only when the repository has a configured
    // git user.
    val defaults = listOfNotNull(GitAuthorFilter.All, user?.let { GitAuthorFilter.Me(it.name, it.email) })
    val fetchedAuthors = memo {
      FetchedAuthors(list, user)(this)
    }

    filteringList(
      filtersState.authorFilter,
      defaults + fetchedAuthors,
      "Author",
      { filter -> filter.presentation() },
      { filter ->
        pluginScope.launch {
          change {
            applyFilters(list, filtersState) {
              // Picking "All" stores All, meaning no author filter.
              list.authorFilter = filter
            }
          }
        }
      })
  }
}

@Composable
internal fun NoriaContext.branchFilterPopup(
  pluginScope: PluginScope,
  list: GitCommitListEntity,
  filtersState: FiltersState,
) {
  val repository = list.repository

  // Choosing a branch replaces list.ref; because the ref is a key of the effect in gitLogModel,
  // the log then reloads from its first page.
  val branches = repository.branches()
  Column(filterPopupStyleModifier(), clip = true) {
    filteringList(
      filtersState.branchesFilter,
      branches,
      "Branch",
      { branch -> BranchLabel(repository)(branch) },
      { selectedBranch ->
        pluginScope.launch {
          change {
            applyFilters(list, filtersState) {
              list.ref = loadBranch(repository, selectedBranch.refname)
            }
          }
        }
      }
    )
  }
}

@Composable
internal fun NoriaContext.commitDeltasView(
  pluginScope: PluginScope,
  parent: LayoutEntity,
  commitsList: GitCommitListEntity,
  selectedCommits: List<GitCommitEntity>,
  settings: GitCommitListSettingsEntity,
) {
  // Only the first selected commit's changes are shown, even when several commits are selected.
  val commit = selectedCommits.first()
  // When findChanges returns null the tree is built from an empty file list.
  val changes = commitsList.repository.findChanges(commit)

  val files = changes?.changes?.map { delta ->
    // GitCommitFile wraps a GitDelta
    GitCommitFile(delta)
  } ?: emptyList()

  val tree = with(GitCommitChangesTreeBuilder()) {
    build(commitsList.repository.worktree, files, settings.groupBySettings.byDirectory, 12.dp)
  }

  // Opening files runs a saga tied to the commit, which shows the chosen items in the parent
  // layout.
  val commitFilesModel = commitFilesModel(commitsList, tree) { window, items, preview ->
    pluginScope.saga(commit) {
      showCommitFiles(preview, parent, window, commit, items)
    }
  }

  Column(modifier = Modifier.focusGroup().fillMaxWidth(), clip = true) {
    commitInfo(pluginScope, commit, settings)

    Spacer(Modifier.height(8.dp))

    // The weight makes the file tree take all height left under the commit info.
    withModifier(Modifier.weight(1f)) {
      treeView(commitFilesModel)
    }
  }
}

@Composable
private fun NoriaContext.commitInfo(pluginScope: PluginScope, commit: GitCommitEntity, settings: GitCommitListSettingsEntity) {
  // The expanded flag is stored per commit, through a key that contains the commit id, and starts
  // collapsed.
  val expandedState = durableState(commit, "info-expanded-${commit.id}") { false }
  val expanded = read(expandedState)
  // Commit metadata must already be loaded here; a null meta throws a NullPointerException.
  val meta = commit.meta!!

  withModifier(Modifier.heightIn(max = 200.dp)) {
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .padding(start = 12.dp, top = 12.dp, end = 12.dp),
      clip = true) {
      CommitInfoContent(commit, meta, settings, pluginScope, expanded, expandedState)(this)
    }
  }
}

@Composable
internal fun NoriaContext.gitLogModel(pluginScope: PluginScope, parent: LayoutEntity, list: GitCommitListEntity): CommitsModel {
  // The channel pair is remembered so that the paging callback and the running effect keep talking
  // through the same channel across recompositions.
  val (send, recv) = remember { channels<Unit>() }

  val ref = list.refOrHead()

  // A change to the repository, the ref, the ref's commit or any of the three filters cancels the
  // running effect and starts the query over.
  LaunchedEffect(
    list.repository,
    ref,
    ref.commit(),
    list.pathFilter,
    list.authorFilter,
    list.textFilter
  ) {
    // The loading runs only while these entities are available, and the loop consumes paging
    // requests one at a time, so page loads never overlap.
    withEntities(list, list.repository, ref) {
      // a new query starts from an empty graph, with its first page
      change {
        list.presentation = CommitGraphLinearPresentation.empty()
        list.loadingCommits = false
      }
      list.loadNextPage(ref, logViewPageSize)
      // every request from the list loads the next page of commits
      for (request in recv) {
        list.loadNextPage(ref, logViewPageSize)
      }
    }
  }

  return commitsModel(
    pluginScope,
    parent,
    list,
    CommitViewOptions(theme[ThemeKeys.textDimmed], true, null),
    list.commitHint?.oid) {
    // trySend does not suspend, so it can be called from the list's UI callback when more commits
    // are needed.
    send.trySend(Unit)
  }
}
