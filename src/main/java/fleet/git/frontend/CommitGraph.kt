package fleet.git.frontend

import androidx.compose.ui.graphics.Color
import fleet.compose.theme.keys.TextStyleKeys
import fleet.git.protocol.Oid
import fleet.util.bifurcan.List
import fleet.util.bifurcan.Set
import noria.StateCell

/** Where a node sits in the linear commit graph: it decides which edges are drawn. */
enum class CommitNodeOrder { First, Regular, Last, Only }

data class CommitNodePresentation(val kind: CommitNodeOrder, val merge: Boolean)

/**
 * The commit log laid out as one line: the placed nodes ([result]), the loaded commits waiting for
 * their turn ([linearize]), the commits already placed ([visited]) and where the next git log
 * starts ([logOffset]).
 */
data class CommitGraphLinearPresentation(
  val result: List<Pair<GitCommitEntity, CommitNodePresentation>>,
  val linearize: List<GitCommitEntity>,
  val visited: Set<Oid>,
  val logOffset: Long,
) {
  companion object {
    /**
     * An empty presentation has no placed or pending commits, and the next git log starts at
     * offset 0.
     */
    fun empty(): CommitGraphLinearPresentation = CommitGraphLinearPresentation(List(), List(), Set(), 0L)
  }
}

/** How a commit list draws its rows and which menu items it offers. */
data class CommitViewOptions(val color: Color, val resettable: Boolean, val groupBy: GroupBySettings?)

/** Starts one fetch when its row becomes visible. */
class VisibilityChangeHandler(
  private val fetchStarted: StateCell<Boolean>,
  private val fetch: () -> Unit,
) : (Boolean) -> Unit {
  override fun invoke(visible: Boolean) {
    // fetchStarted is set before fetch() runs, so a second visible callback during the fetch
    // starts nothing. Nothing here sets it back, so each cell allows one fetch.
    if (visible && !fetchStarted.value) {
      fetchStarted.update(AlwaysTrueFilter)
      fetch()
    }
  }
}

/** Text style of the commit rows. */
internal val ui3UiStyle = TextStyleKeys.default
