package fleet.git.frontend

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import fleet.compose.foundation.FocusDataContext
import noria.NoriaContext
import noria.ui.components.list.listView

/** The commits selected in the log. */
val CommitsModel.selectedCommits: List<GitCommitEntity>
  get() = commits.selectedValues()

/** The log's list of commits. */
@Composable
internal fun NoriaContext.commitsView(model: CommitsModel, focusRequester: FocusRequester) {
  // focusable lets focusRequester move keyboard focus into the list.
  listView(model.commits, Modifier.focusRequester(focusRequester), focusable = true)
}

/** A filter bar button named [text] that opens [popup]. */
@Composable
internal fun NoriaContext.filterButton(text: String, popup: NoriaContext.() -> Unit) {
  filterPopupButton(text, true, popup)
}

/** Puts the repository of the selected commits into the focus data. */
internal class GitLogViewFocusHandler(private val commits: List<GitCommitEntity>) : (FocusDataContext) -> Unit {
  override fun invoke(context: FocusDataContext) {
    // Only the first selected commit's repository is published. An empty selection publishes
    // nothing.
    commits.firstOrNull()?.let { context.put(GitDataKeys.repositoryEntityKey, it.repository) }
  }
}

/** The log list starts scrolled to the top. */
internal object GitLogScrollStateInitializer : () -> ScrollState {
  /**
   * Scroll offset 0 is the top of the list.
   */
  override fun invoke(): ScrollState = ScrollState(0)
}
