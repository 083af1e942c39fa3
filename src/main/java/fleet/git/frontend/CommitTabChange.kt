/*
 * Runs inside a database change and returns the revision-diff tab entity for a repository and diff
 * target. The lookup scans the repository's tabs for an equal target. A match only has its
 * expanded map adjusted, while a new tab gets all five values and its own expanded map.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookup
import fleet.api.FileAddress
import fleet.diff.frontend.newExpandedMap

// Reuses the repository's tab for the same target if one exists, otherwise creates a new one.
internal class CommitTabChange(
  private val repository: RepositoryEntity,
  private val target: GitDiffTarget,
  private val expand: Expand,
  private val directory: FileAddress,
  private val commit: GitCommitEntity,
) : (ChangeScope) -> GitRevisionDiffTabEntity {
  override fun invoke(change: ChangeScope): GitRevisionDiffTabEntity {
    // Only the first matching tab is touched, and any other tab with the same target stays as it
    // is.
    return lookup(GitRevisionDiffTabEntity::repository, repository).firstOrNull { it.target == target }?.let { existingTab ->
      with(change) {
        // Expand.Items is passed to expand, and Expand.State is passed to setState on the existing
        // map.
        existingTab.expandedMap.also { expandedMap ->
          when (expand) {
            is Expand.Items -> expandedMap.expand(expand.items)
            is Expand.State -> expandedMap.setState(expand.state)
          }
        }
      }
      // The directory and commit of a reused tab are not updated.
      existingTab
    } ?: change.new(GitRevisionDiffTabEntity::class) {
      this.repository = this@CommitTabChange.repository
      this.directory = this@CommitTabChange.directory
      this.target = this@CommitTabChange.target
      this.commit = this@CommitTabChange.commit
      this.expandedMap = when (val tabExpand = this@CommitTabChange.expand) {
        is Expand.Items -> change.newExpandedMap(tabExpand.items)
        is Expand.State -> change.newExpandedMap(tabExpand.state)
      }
    }
  }
}
