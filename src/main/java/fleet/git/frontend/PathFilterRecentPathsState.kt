/*
 * Returns the list's current path filter unless it is All, then All, so All appears exactly once.
 */
package fleet.git.frontend

internal class PathFilterRecentPathsState(
  private val list: GitCommitListEntity,
) : () -> List<GitPathFilter> {
  override fun invoke(): List<GitPathFilter> = buildList {
    if (list.pathFilter != GitPathFilter.All)
      add(list.pathFilter)
    add(GitPathFilter.All)
  }
}
