/*
 * Opens a commit's tab with the first changed file expanded.
 */
package fleet.git.frontend

import fleet.diff.frontend.ChangedItem
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.WindowEntity

suspend fun showCommitFiles(preview: Boolean, parent: LayoutEntity, window: WindowEntity, commit: GitCommitEntity, items: List<ChangedItem>) {
  // A preview opening does not take focus, and a non-preview opening does.
  val opts = ShowOpts(
    preview = preview,
    focus = !preview,
    parent = parent,
    window = window
  )
  // If items is empty, itemToExpand is null.
  showCommitTab(
    commit = commit,
    itemToExpand = items.firstOrNull()?.fileAddress,
    showOpts = opts
  )
}
