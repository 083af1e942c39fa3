/*
 * Builds the sync panel of a Git changes tab: a header comparing a branch with its upstream,
 * followed by the outgoing commit list and, when one exists, the incoming commit list. syncView
 * derives a CommitsModel for each list through syncListModel. Each model relaunches a load of its
 * commits whenever the head of either branch moves. Both models are then handed to the scroll
 * content. Which header appears depends on whether an incoming list and an upstream name are both
 * present. SyncListView renders one list with a durable expand flag keyed to that list.
 */
package fleet.git.frontend

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.takeIfExists

import fleet.compose.theme.testData
import fleet.compose.theme.theme
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buttonStyle
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.navigation.viewEntity
import fleet.frontend.ui.db.durableState
import fleet.frontend.ui.triggers.GitActionId
import fleet.kernel.plugins.PluginScope
import fleet.kernel.withEntities

import noria.NoriaContext
import noria.ui.components.list.listView
import noria.ui.core.focusNode
import noria.ui.withModifier

/**
 * Precondition: the list's ref must still exist and be a GitBranchEntity. A null or deleted ref
 * fails at the non-null assertion, and any other entity type fails the cast. syncView calls this
 * on the outgoing list unconditionally.
 */
internal fun GitCommitListEntity.getBranch(): GitBranchEntity =
  ref?.takeIfExists()!! as GitBranchEntity

@Composable
fun NoriaContext.syncView(
  pluginScope: PluginScope,
  tab: GitChangesTabEntity,
  syncLists: GitSyncListsEntity,
  outgoing: GitCommitListEntity,
  incoming: GitCommitListEntity?,
) {
  // upstreamName may be null; together with a null incoming list, it selects which header is drawn
  // below.
  val upstream = outgoing.getBranch().upstreamName
  // Each model receives the other list as its counterpart, so each list is loaded relative to the
  // other. Outgoing uses the local view options and incoming uses the remote ones.
  val outgoingModel = syncListModel(pluginScope, viewEntity(tab) as LayoutEntity, outgoing, incoming, commitViewOptions = getLocalCommitViewOptions())
  val incomingModel = incoming?.let { list ->
    syncListModel(pluginScope, viewEntity(tab) as LayoutEntity, list, outgoing, commitViewOptions = getRemoteCommitViewOptions())
  }
  Column(Modifier.fillMaxWidth().padding(top = 8.dp), withModel = true) {
    // Both conditions are required. For example, a branch that has an upstream name but no
    // incoming list still gets the no-upstream header.
    if (incoming != null && upstream != null) {
      syncBranchWithUpstreamHeader(upstream, incoming.size, outgoing.size)
    }
    else {
      syncBranchWithoutUpstreamHeader(pluginScope, outgoing.repository, outgoing.size)
    }

    Spacer(Modifier.height(8.dp))

    // The extra row and its spacer appear only when more than one repository is present; a
    // single-repository view skips straight to the lists.
    if (repositories().size > 1) {
      Row(Modifier.padding(horizontal = 12.dp)) {
        with(SyncViewRowContent(pluginScope, syncLists, tab)) { invoke() }
      }
      Spacer(Modifier.height(8.dp))
    }

    // These test tags expose the focus node and the branch behind each list. The incoming tag is
    // added only when an incoming list exists.
    withModifier(
      Modifier.focusGroup().fillMaxWidth().testData(GitChangesTestKeys.syncViewFocus, focusNode)
        .testData(GitChangesTestKeys.syncViewOutgoingListRef, outgoing.getBranch())
        .let { if (incoming != null) { it.testData(GitChangesTestKeys.syncViewIncomingListRef, incoming.getBranch()) } else it }
    ) {
      with(SyncViewScrollContent(outgoingModel, outgoing, incomingModel, incoming)) { invoke() }
    }
  }
}

@Composable
private fun NoriaContext.syncBranchWithUpstreamHeader(upstream: String, incomingCommitCount: Long, outgoingCommitCount: Long): Unit {
  Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
    val buttonStyle = buttonStyle()
    // The minimum height equals the button height, so the counts row is never shorter than the
    // pull/push button beside it.
    Row(Modifier.heightIn(min = buttonStyle.decorations.height).weight(1f), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
      UpstreamHeaderCountsRow(outgoingCount = outgoingCommitCount, incomingCount = incomingCommitCount)(this)
    }
    withModifier(Modifier.padding(start = 4.dp)) {
      PullPushButtonContent(
        incomingCount = incomingCommitCount,
        upstream = upstream,
        outgoingCount = outgoingCommitCount,
        buttonStyle = buttonStyle
      )(this)
    }
  }
}

@Composable
private fun NoriaContext.syncBranchWithoutUpstreamHeader(pluginScope: PluginScope, repository: RepositoryEntity, outgoingCommitCount: Long): Unit {
  val buttonStyle = buttonStyle()
  // This is evaluated once per composition and passed down as hasRemotes for the content inside
  // the box.
  val hasRemoteBranches = repository.remoteBranches().isNotEmpty()
  Column(Modifier.padding(horizontal = 12.dp)) {
    // The count follows an up arrow, so three local commits read "Unsynced commits ↑3".
    UiText("Unsynced commits \u2191$outgoingCommitCount", style = TextStyleKeys.defaultSemiBold)
    Spacer(Modifier.height(8.dp))
    Box(Modifier.widthIn(min = 250.dp, max = 500.dp).background(color = buttonStyle.colors.background, shape = RoundedCornerShape(6.dp))) {
      with(SyncBranchWithoutUpstreamHeaderContent(pluginScope = pluginScope, repository = repository, hasRemotes = hasRemoteBranches, commitCount = outgoingCommitCount)) { invoke() }
    }
  }
}

/**
 * The local and remote option sets differ only in their branch-tag theme keys, label and action:
 * the local set pushes, the remote set pulls.
 */
internal fun getLocalSyncListOptions(): SyncListOptions {
  return SyncListOptions(
    ThemeKeys.gitBranchTagLocalBackground,
    ThemeKeys.gitBranchTagLocalText,
    ThemeKeys.gitBranchTagLocalBorder,
    "Push",
    GitActionId.GitPush
  )
}

internal fun getRemoteSyncListOptions(): SyncListOptions {
  return SyncListOptions(
    ThemeKeys.gitBranchTagRemoteBackground,
    ThemeKeys.gitBranchTagRemoteText,
    ThemeKeys.gitBranchTagRemoteBorder,
    "Pull",
    GitActionId.GitPull
  )
}

@Composable
private fun NoriaContext.getLocalCommitViewOptions(): CommitViewOptions {
  // The border colour comes from the same local border key that getLocalSyncListOptions uses, so
  // the commit rows and the list tag share a colour.
  return CommitViewOptions(theme[ThemeKeys.gitBranchTagLocalBorder], true, null)
}

@Composable
private fun NoriaContext.getRemoteCommitViewOptions(): CommitViewOptions {
  return CommitViewOptions(theme[ThemeKeys.gitBranchTagRemoteBorder], false, null)
}

@Composable
private fun NoriaContext.syncListModel(
  pluginScope: PluginScope,
  parent: LayoutEntity,
  commitList: GitCommitListEntity,
  counterPart: GitCommitListEntity?,
  commitViewOptions: CommitViewOptions,
): CommitsModel {
  // Re-sync the list whenever its head or the counterpart's head moves
  LaunchedEffect(commitList, commitList.repository, commitList.getBranch().commit(), counterPart?.getBranch()?.commit()) {
    withEntities(commitList) {
      loadSyncListCommits(commitList, counterPart)
    }
  }
  // A sync list loads all its commits at once, so rendering a row fetches nothing more.
  return commitsModel(pluginScope, parent, commitList, commitViewOptions, fetch = {})
}

@Composable
internal fun NoriaContext.SyncListView(model: CommitsModel, commitsCount: Long, opts: SyncListOptions, hasCounterpart: Boolean) {
  // The state is keyed by the list entity plus a fixed name, so the outgoing and incoming lists
  // each keep their own expanded flag. ExpandListStateDefault supplies the initial value.
  val expandListState = durableState(model.list, "expand-commit-list") { ExpandListStateDefault() }
  val shape = RoundedCornerShape(4.dp)
  // The list counts as expanded only if the durable flag is set and at least one commit has
  // loaded. An empty model stays collapsed regardless of the stored flag. commitsCount is passed
  // separately to the expand row and may differ from model.commits.size.
  val expandList = read(expandListState) && model.commits.size > 0
  Column {
    Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
      ExpandRowContent(expandList, model, expandListState, opts, shape, hasCounterpart, commitsCount)(this)
    }
    if (expandList) {
      listView(model.commits, Modifier.padding(start = 2.dp), focusable = true)
    }
  }
}
